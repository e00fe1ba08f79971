/*
 * A Gson model that can also travel inside Intents and Bundles through Parcelable. writeToParcel
 * and the Parcel constructor must handle the same three strings in the same order: name, price,
 * urlKey. A field added to one must be added to the other at the same position, or the values come
 * back shifted.
 */
package module.bin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A verification package of custom/get_packages. The price is integer text, as the checkout
 * parses it with Long.parseLong.
 */
public class OrderNowPackage implements Parcelable {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("url_key")
    @Expose
    private String urlKey;

    /**
     * Reads fields in the exact order writeToParcel wrote them. Android calls this only through
     * CREATOR.
     */
    protected OrderNowPackage(Parcel in) {
        name = in.readString();
        price = in.readString();
        urlKey = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Creator<OrderNowPackage> CREATOR = new Creator<OrderNowPackage>() {
        @Override
        public OrderNowPackage createFromParcel(Parcel in) {
            return new OrderNowPackage(in);
        }

        @Override
        public OrderNowPackage[] newArray(int size) {
            return new OrderNowPackage[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getUrlKey() {
        return urlKey;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(price);
        dest.writeString(urlKey);
    }
}
