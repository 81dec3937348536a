/*
 * Carries an integer connection status to the controller's EventBus subscriber.
 */
package com.telrivex.allspark.takara.video.video;

public class ConnectStateEvent {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
