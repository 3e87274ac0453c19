// Stand-in for the maker's pos.cn.mylibrary RecyclerViewExampleActivity (not served by any
// registry): the article list (see ArticleList) as a screen with a back button. Extras: url,
// agentId, file_path (cache name), title, ALLCOlOR (title bar colour resource), title_color (title
// text colour resource).
package pos.cn.mylibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class RecyclerViewExampleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		setContentView(ArticleList.create(this, in.getStringExtra("url"), in.getStringExtra("agentId"),
				in.getStringExtra("file_path"), in.getStringExtra("title"),
				in.getIntExtra("ALLCOlOR", android.R.color.black), in.getIntExtra("title_color", android.R.color.white),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}));
	}
}
