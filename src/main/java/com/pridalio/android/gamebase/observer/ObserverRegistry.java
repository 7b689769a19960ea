package com.pridalio.android.gamebase.observer;

/** Keeps the game's observers and hands them what the SDK observes. */
public interface ObserverRegistry {
    void addObserver(Observer observer);

    void removeObserver(Observer observer);

    /**
     * Takes a ready message; handleObserverData takes the raw data instead.
     */
    void notifyObservers(ObserverMessage message);

    void handleObserverData(ObserverData observerData);

    void removeAllObservers();
}
