package signin.callback;

/**
 * Adds nothing; all transaction handling comes from SignInCallbacksStub.
 */
public class SignInCallbacksImpl extends SignInCallbacksStub {
}
