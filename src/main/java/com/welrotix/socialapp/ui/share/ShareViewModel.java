/*
 * Holds one LiveData string, set once in the constructor, for ShareFragment to observe and
 * display.
 */
package com.welrotix.socialapp.ui.share;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ShareViewModel extends ViewModel {

    private MutableLiveData<String> text;

    public ShareViewModel() {
        text = new MutableLiveData<>();
        text.setValue("This is share fragment");
    }

    public LiveData<String> getText() {
        return text;
    }
}
