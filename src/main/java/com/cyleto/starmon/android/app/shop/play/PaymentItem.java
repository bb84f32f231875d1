/*
 * Defines the fixed catalogue of shop products: four candy packs and four powder packs, each
 * holding two drawable ids, a store key string, a price string and a product amount. The
 * constructor builds both display strings once. It picks the candy or the powder format by whether
 * the key contains "candy". String resources are read through BaseApplication's context, so that
 * context must exist before the enum is first touched.
 */
package com.cyleto.starmon.android.app.shop.play;

import com.cyleto.starmon.android.R;

import java.text.NumberFormat;
import java.util.Locale;

import net.garleza.android.lib.app.BaseApplication;

public enum PaymentItem {
	STAR_CANDY_100(R.drawable.img_shop_candy_01, R.drawable.img_shop_candy_plus_01, "starmon.item.starcandy.100", "0.99", 12),
	STAR_CANDY_500(R.drawable.img_shop_candy_02, R.drawable.img_shop_candy_plus_02, "starmon.item.starcandy.500", "4.99", 62),
	STAR_CANDY_1000(R.drawable.img_shop_candy_03, R.drawable.img_shop_candy_plus_03, "starmon.item.starcandy.1000", "9.99", 130),
	STAR_CANDY_3000(R.drawable.img_shop_candy_04, R.drawable.img_shop_candy_plus_04, "starmon.item.starcandy.3000", "29.99", 410),
	
	STAR_POWDER_6000(R.drawable.img_shop_powder_01, 0, "starmon.item.starpowder.6000", "10", 6000),
	STAR_POWDER_36000(R.drawable.img_shop_powder_02, R.drawable.img_shop_powder_plus_01, "starmon.item.starpowder.36000", "60", 39600),
	STAR_POWDER_72000(R.drawable.img_shop_powder_03, R.drawable.img_shop_powder_plus_02, "starmon.item.starpowder.72000", "120", 86400),
	STAR_POWDER_150000(R.drawable.img_shop_powder_04,R.drawable.img_shop_powder_plus_03,  "starmon.item.starpowder.150000", "250", 195000);
	
	private int icon;
	private int bonus;
	private String value;
	private String price;
	
	private int productAmount;	// 아이템 갯수
	private String productAmountString; // 아이템 갯수 문자열
	private String priceString; // 가격 문자열
	
	/**
	 * Both translate calls run while the enum class initialises, so the display strings are fixed
	 * from then on and do not follow later locale changes.
	 */
	PaymentItem(int icon, int bonus, String value, String price, int amount) {
		this.icon = icon;
		this.bonus = bonus;
		this.value = value;
		this.price = price;
		this.productAmount = amount;
		translatePrice();
		translateAmount();
	}
	
	/**
	 * Example: STAR_POWDER_36000 has no "candy" in its key, so 39600 becomes "39,600" inside the
	 * gram string, while STAR_CANDY_500 puts "62" into the item count string.
	 */
	private void translateAmount() {
		if(value().contains("candy")) {
			this.productAmountString = String.format(getString(R.string.item_count), toThousandString(productAmount));
		} else {
			this.productAmountString = String.format(getString(R.string.gram), toThousandString(productAmount));
		}
	}
	
	public static String getString(int id) {
		return BaseApplication.getBaseApplicationContext().getString(id);
	}
	
	/**
	 * Candy prices are wrapped in the dollars format string, such as "0.99" for STAR_CANDY_100,
	 * while powder prices stay bare, such as "60".
	 */
	private void translatePrice() {
		if(value().contains("candy")) {
			this.priceString = String.format(getString(R.string.dollors), price);
		} else {
			this.priceString = price;
		}
	}
	
	public int bonus() {
		return bonus;
	}
	
	public int icon() {
		return icon;
	}
	
	public String price() {
		return price;
	}
	
	public String priceString() {
		return priceString;
	}
	
	public String productAmountString() {
		return productAmountString;
	}
	
	/**
	 * Locale.US fixes comma grouping whatever the device locale, so 195000 always renders as
	 * "195,000".
	 */
	public String toThousandString(int value) {
		return NumberFormat.getInstance(Locale.US).format(value);
	}
	
	public String value() {
		return value;
	}
}
