package app.api;

/** Type of AppHolder.handler; nothing calls a member of it. */
public interface Api {
}
