package appset.parcel;

/**
 * The app set id an AppSetIdSource yields.
 */
public final class AppSetIdResult {
}
