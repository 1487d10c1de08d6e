/*
 * Holds a banner's image string and link string as a plain mutable pair, with no checks on either
 * value.
 */
package cn.belnefen.bean;

public class BannerInfo {
	private String BannerImg;
	private String BannerUrl;
	public String getBannerImg() {
		return BannerImg;
	}
	public void setBannerImg(String bannerImg) {
		BannerImg = bannerImg;
	}
	public String getBannerUrl() {
		return BannerUrl;
	}
	public void setBannerUrl(String bannerUrl) {
		BannerUrl = bannerUrl;
	}
	

}
