/*
 * Declares eight callbacks with no default bodies, so every implementer must supply each one for
 * both directions. Only the two end callbacks carry no distance.
 */
package listener;

/**
 * Pull and spring-back callbacks of the list views; every distance is in px and never negative.
 */
public interface MultiPurposeListener {

    void onPullingDown(int distance);

    void onPullingUp(int distance);

    void onSpringBackDownStart(int distance);

    void onSpringBackUpStart(int distance);

    void onSpringBackDownUpdate(int distance);

    void onSpringBackUpUpdate(int distance);

    void onSpringBackDownEnd();

    void onSpringBackUpEnd();
}
