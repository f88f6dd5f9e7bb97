package com.quabelix.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Opens a url in the browser when the action is performed. */
public class OpenUrlListener implements ActionListener {

    private final String url;

    public OpenUrlListener(String url) {
        this.url = url;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        BrowserControl.openUrl(url);
    }
}
