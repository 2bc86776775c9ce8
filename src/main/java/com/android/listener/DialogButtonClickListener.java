package com.android.listener;

import android.content.DialogInterface;

public class DialogButtonClickListener implements DialogInterface.OnClickListener {
    int newProvinceId, newCityId;
    /**
     * This interface callback does nothing, so a dialog click alone leaves both ids at 0.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
    /**
     * 获取新的地区信息
     * @param dialog
     * @param which
     * @param newProvinceId 新的省份id
     * @param newCityId 新的城市id
     */
    public void onClick(DialogInterface dialog, int which,int newProvinceId,int newCityId) {
        this.newProvinceId = newProvinceId;
        this.newCityId = newCityId;
    }
    /**
     * 获取地区信息
     * @return "存放地区信息的数组（id_<b>province</b>,id_<b>city</b>)"
     */
    public Integer[] getIds(){
        // Province id comes first, then city id.
        return new Integer[] {newProvinceId,newCityId};
    }
}
