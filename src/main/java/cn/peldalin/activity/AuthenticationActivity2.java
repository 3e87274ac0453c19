/*
 * Second step of card binding. Tapping either preview launches the camera, which writes its photo
 * straight into a fixed file under the app's files dir; on return the preview is decoded from that
 * same file. The request code chosen at the tap both names the target file and, in
 * onActivityResult, picks which preview to refresh. Next forwards the card details received from
 * step 1 to Authentication5 under renamed keys, and back closes the screen.
 */
package cn.peldalin.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peldalin.R;
import cn.peldalin.util.CommUtil;

import java.io.File;

/**
 * 绑定结算卡第二步: photos of the ID front and the bank-card front into the files dir, where
 * Authentication5 uploads them from, then Authentication5 with step 1's card details.
 */
public class AuthenticationActivity2 extends BaseActivity implements View.OnClickListener {

	/**
	 * These request codes also select the photo's file and preview, through photoFile and
	 * onActivityResult.
	 */
	private static final int CARD_PHOTO = 1;
	private static final int BANK_PHOTO = 2;
	private ImageView imgCard; // 身份证正面
	private ImageView imgBank; // 银行卡正面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentication2_layout);
		((TextView) findViewById(R.id.tv_title)).setText("绑定结算卡");
		imgCard = (ImageView) findViewById(R.id.auth2_img_card);
		imgBank = (ImageView) findViewById(R.id.auth2_img_bank);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		imgCard.setOnClickListener(this);
		imgBank.setOnClickListener(this);
	}

	/**
	 * The camera's output and the later decode use the same path, so both calls must pass the same
	 * request code.
	 */
	private File photoFile(int requestCode) {
		return new File(getFilesDir().getPath()
				+ (requestCode == CARD_PHOTO ? Authentication5.cardImage : Authentication5.bankImage));
	}

	private void takePhoto(int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes through a content URI from the app's FileProvider, because on API
		// 24 and up handing a plain file URI to another app throws FileUriExposedException.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
				CommUtil.getFileProviderName(this), photoFile(requestCode)));
		// Lets the camera write to a URI it did not create.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture leaves the preview untouched; other request codes go only to the
		// superclass.
		if (resultCode == RESULT_OK && (requestCode == CARD_PHOTO || requestCode == BANK_PHOTO)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Each side is divided by 4, so a 4000x3000 photo decodes to 1000x750, a sixteenth of
			// the pixels.
			options.inSampleSize = 4; // a camera photo is far larger than its preview
			(requestCode == CARD_PHOTO ? imgCard : imgBank).setImageBitmap(
					BitmapFactory.decodeFile(photoFile(requestCode).getPath(), options));
		}
	}

	/** Authentication5 reads the ID number from "cardNo" and the settlement card from "bankNo". */
	private void next() {
		// The Intent that opened this screen carries step 1's values; any missing extra is passed
		// on as null.
		Intent intent = getIntent();
		Intent intentNext = new Intent(this, Authentication5.class);
		intentNext.putExtra("cardName", intent.getStringExtra("cardName"));
		intentNext.putExtra("cardNo", intent.getStringExtra("certNo"));
		intentNext.putExtra("bankNo", intent.getStringExtra("cardNo"));
		intentNext.putExtra("bankCode", intent.getStringExtra("bankCode"));
		startActivity(intentNext);
	}

	@Override
	public void onClick(View v) {
		// Taps on the two previews, on next and on the title bar's back button all arrive here.
		switch (v.getId()) {
		case R.id.auth2_img_card:
			takePhoto(CARD_PHOTO);
			break;
		case R.id.auth2_img_bank:
			takePhoto(BANK_PHOTO);
			break;
		case R.id.btn_next:
			next();
			break;
		case R.id.button1:
			finish();
			break;
		default:
			break;
		}
	}
}
