/*
 * Holds one LiveData string, set once in the constructor, for SendFragment to observe and display.
 */
package com.welrotix.socialapp.ui.send;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SendViewModel extends ViewModel {

    private MutableLiveData<String> text;

    public SendViewModel() {
        text = new MutableLiveData<>();
        text.setValue("This is send fragment");
    }

    public LiveData<String> getText() {
        return text;
    }
}
