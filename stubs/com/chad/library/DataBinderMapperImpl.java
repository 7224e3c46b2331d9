package com.chad.library;

import androidx.databinding.DataBinderMapper;

/**
 * The adapter library's data binding mapper (not in the served BRVAH jar): it has no data
 * binding layouts.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public int getLayoutId(String tag) {
        return 0;
    }
}
