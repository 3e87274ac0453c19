// Stand-in for the maker's article list library pos.cn.mylibrary (not served by any registry): the
// view that FriendsFragment1 and RecyclerViewExampleActivity show. A title bar over a ListView of
// articles fetched with a form POST of agentId to the given url. Expected answer:
// {"respCode":"000","respDesc":"...","articleList":[{"title":"...","content":"..."}]}.
// The last "000" answer is kept in prefs named cacheName and shown while the next one loads.
package pos.cn.mylibrary.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ArticleList {

	// back: closes the host when the bar's back button is tapped; null shows no back button.
	static View create(final Context context, String url, String agentId, String cacheName, String title,
			int titleColorRes, int textColorRes, View.OnClickListener back) {
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		int textColor = ContextCompat.getColor(context, textColorRes);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(context);
		bar.setBackgroundColor(ContextCompat.getColor(context, titleColorRes));
		if (back != null) {
			TextView backView = new TextView(context);
			backView.setText("<");
			backView.setTextColor(textColor);
			backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			backView.setPadding(pad, pad, pad, pad);
			backView.setOnClickListener(back);
			bar.addView(backView);
		}
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(textColor);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(pad, pad, pad, pad);
		bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		final SimpleAdapter adapter = new SimpleAdapter(context, rows, android.R.layout.simple_list_item_2,
				new String[] {"title", "content"}, new int[] {android.R.id.text1, android.R.id.text2});
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		final SharedPreferences cache = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
		show(context, cache.getString("articles", ""), rows, adapter);
		OkHttpUtils.post().url(url).addParams("agentId", agentId).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (show(context, response, rows, adapter)) {
					cache.edit().putString("articles", response).apply();
				}
			}
		});
		return root;
	}

	// Fills rows from a "000" answer; another code shows respDesc. Returns whether rows were filled.
	private static boolean show(Context context, String body, List<Map<String, String>> rows, SimpleAdapter adapter) {
		if (body.isEmpty()) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(body);
			if (!"000".equals(json.optString("respCode"))) {
				Toast.makeText(context, json.optString("respDesc"), Toast.LENGTH_SHORT).show();
				return false;
			}
			JSONArray list = json.optJSONArray("articleList");
			rows.clear();
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject article = list.getJSONObject(i);
				Map<String, String> row = new HashMap<String, String>();
				row.put("title", article.optString("title"));
				row.put("content", article.optString("content"));
				rows.add(row);
			}
			adapter.notifyDataSetChanged();
			return true;
		} catch (JSONException e) {
			Toast.makeText(context, "数据解析失败", Toast.LENGTH_SHORT).show();
			return false;
		}
	}
}
