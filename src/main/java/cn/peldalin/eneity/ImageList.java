/*
 * Bean for the image query's answer: a response code and a list of banner entries, each an
 * ImageInfo.
 */
package cn.peldalin.eneity;

import java.util.List;

/**
 * The answer of queryClientImg: the banner images.
 */
public class ImageList {

	private String respCode;
	/**
	 * The banners, one ImageInfo each.
	 */
	private List<ImageInfo> imageInfo;

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public List<ImageInfo> getImageInfo() {
		return imageInfo;
	}

	public void setImageInfo(List<ImageInfo> imageInfo) {
		this.imageInfo = imageInfo;
	}

	/** One banner: its image, its date and time, and where a tap leads. */
	public static class ImageInfo {
		/**
		 * All four fields are plain strings, and no formatting or checking is done here.
		 */
		private String imgPath, imgDate, imgTime, actionsPath;

		public String getImgPath() {
			return imgPath;
		}

		public void setImgPath(String imgPath) {
			this.imgPath = imgPath;
		}

		public String getImgDate() {
			return imgDate;
		}

		public void setImgDate(String imgDate) {
			this.imgDate = imgDate;
		}

		public String getImgTime() {
			return imgTime;
		}

		public void setImgTime(String imgTime) {
			this.imgTime = imgTime;
		}

		public String getActionsPath() {
			return actionsPath;
		}

		public void setActionsPath(String actionsPath) {
			this.actionsPath = actionsPath;
		}
	}
}
