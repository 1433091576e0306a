package app.api;

/** Type of AppHolder.defaultCallback; nothing calls a member of it. */
public interface ApiCallback {
}
