package app.signin.model;

/**
 * The server's answer to a records send; nothing reads its fields.
 */
public class SignInResult {
}
