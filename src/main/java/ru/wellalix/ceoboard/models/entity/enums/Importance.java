/*
 * Three importance levels with the JSON names low, normal and high, and integer ids in reverse
 * order: 0 is HIGH, 1 is NORMAL, 2 is LOW. valueOf(int), asInteger and fromString convert between
 * forms, and the two converting from input fall back to NORMAL for values they do not know.
 * stringValues and russianStringValues list entries in id order.
 */
package ru.wellalix.ceoboard.models.entity.enums;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum Importance {

	@SerializedName(value = "low")
	@JsonProperty(value = "low")
	LOW("low"),

	@SerializedName(value="normal")
	@JsonProperty(value = "normal")
	NORMAL("normal"),

	@SerializedName(value="high")
	@JsonProperty(value = "high")
	HIGH("high");

	private final String text;

	Importance(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

	/**
	 * Out-of-range input falls back to NORMAL; for example, valueOf(5) and valueOf(-1) both give
	 * NORMAL.
	 */
	public static Importance valueOf(int intValue) {
		return intValue == 0 ? HIGH : intValue == 1 ? NORMAL : intValue == 2 ? LOW : NORMAL;
	}

	public static List<Integer> possibleIds() {
		return Arrays.asList(0, 1, 2);
	}

	public int asInteger(){
		switch (this){
			case LOW:
				return  2;
			case HIGH:
				return 0;
			default:
				return 1;
		}
	}

	/**
	 * Matching is case-sensitive, so "HIGH" gives NORMAL; a null value throws
	 * NullPointerException.
	 */
	public static Importance fromString(String value){
		return value.equals("high")?HIGH:value.equals("normal")?NORMAL:value.equals("low")?LOW:NORMAL;
	}
	public static List<String> stringValues(){
		return Arrays.asList("high", "normal", "low");
	}

	/**
	 * These labels are fixed in code, whereas toRussianString reads string resources.
	 */
	public static List<String> russianStringValues(){
		return Arrays.asList("Высокая", "Обычная", "Низкая");
	}

	public String toRussianString(){
		switch (this){
			case LOW:
				return MyApp.getApp().getString(R.string.order_importance_low);
			case HIGH:
				return MyApp.getApp().getString(R.string.order_importance_high);
			default:
				return MyApp.getApp().getString(R.string.order_importance_usual);
		}
	}
}
