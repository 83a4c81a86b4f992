/*
 * The label and the radius value are fixed by the constructor, while the public isChecked flag can
 * be changed afterwards.
 */
package com.quavitia.kingbed.bean;

/**
 * 附近酒店的搜索半径选项：kilo是按钮上显示的文字（如"3公里内"），value是发给服务器的zoom（半径，米）。
 */
public class KiloMeter {

	private String mKilo;
	private String mValue;
	public boolean isChecked;

	public KiloMeter(String kilo, String value, boolean checked) {
		mKilo = kilo;
		mValue = value;
		isChecked = checked;
	}

	public String getKilo() {
		return mKilo;
	}

	public String getValue() {
		return mValue;
	}
}
