/*
 * Observable whose setChanged is public, so notifyPush can raise the flag before notifying.
 */
package net.garmeren.push;

import java.util.Observable;

/**
 * 公开 setChanged 方法，便于外部触发通知
 */
public class PushNotifier extends Observable {

    @Override
    public synchronized void setChanged() {
        super.setChanged();
    }
}
