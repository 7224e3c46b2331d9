/*
 * Pairs a mipmap icon id with a title, and getUiData builds a fresh list of the five tool entries
 * in display order.
 */
package com.cytavan.video.edit.entity;

import com.cytavan.video.edit.R;

import java.util.ArrayList;
import java.util.List;

public class UiModel {
    public Integer img;
    public String title;

    public UiModel(Integer img, String title) {
        this.img = img;
        this.title = title;
    }

    public static List<UiModel> getUiData(){
        List<UiModel> list = new ArrayList<>();
       /**
        * 添加内容到这里
        * */
        list.add(new UiModel(R.mipmap.pic_icon,"图片"));
        // The titles also act as keys, because CytaVanFragment switches on them to choose what a
        // tap opens, so renaming a title here changes its action.
        list.add(new UiModel(R.mipmap.shipin_icon,"视频"));
        list.add(new UiModel(R.mipmap.yinping_icon,"音频"));
        list.add(new UiModel(R.mipmap.pinjie_icon,"拼接"));
        list.add(new UiModel(R.mipmap.huatu_icon,"画图"));
        return list;
    }
}
