package com.dorvarix.callback;

import com.dorvarix.model.S4MDataObject;

/**
 * Handed in by the app: onX may fill the event's data before it is sent, xNotified follows once it
 * is queued.
 */
public interface S4MAnalyticCallBack {

    void onInstall(S4MDataObject dataObject);

    void onOpen(S4MDataObject dataObject);

    void onUpdate(S4MDataObject dataObject);

    void onClose(S4MDataObject dataObject);

    void installNotified();

    void openNotified();

    void updateNotified();

    void closeNotified();
}
