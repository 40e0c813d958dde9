package unnamed;

/**
 * One promoted app as the promo API's JSON gives it. Gson fills the fields by their names.
 */
public class ItemData {
    private String packageName;
    private String imageUrl;
    private String bannerImage;
    private String promoImage;
    private String description;

    public String getPackageName() {
        return packageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public String getPromoImage() {
        return promoImage;
    }

    public String getDescription() {
        return description;
    }
}
