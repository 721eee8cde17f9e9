/*
 * An Observable whose notifyObservers always delivers, because it marks itself changed first.
 */
package com.veldaro.services;

import java.util.Observable;

public class CustomObservable extends Observable {
    @Override
    public void notifyObservers(Object data) {
        setChanged();
        super.notifyObservers(data);
    }
}
