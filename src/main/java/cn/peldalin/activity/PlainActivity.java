/*
 * Base for screens that show only a title bar. onCreate uses the activity_plain layout and titles
 * it with the launching Intent's "title" extra, or with the subclass's defaultTitle when that
 * extra is absent; the back button finishes the screen.
 */
package cn.peldalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.peldalin.R;

/**
 * A screen that is only named by the app: the title bar with the caller's "title" extra, else its
 * own title; back closes it.
 */
public abstract class PlainActivity extends BaseActivity {

	/**
	 * Called once in onCreate, and only when no title extra was passed.
	 */
	protected abstract String defaultTitle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.tv_title)).setText(title != null ? title : defaultTitle());
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
