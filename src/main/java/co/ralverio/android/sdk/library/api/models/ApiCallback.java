package co.ralverio.android.sdk.library.api.models;

/** Receives the model that an ApiHandler's request yields. */
public interface ApiCallback<M>
{
}
