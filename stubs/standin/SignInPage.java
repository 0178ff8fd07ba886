package standin;

/**
 * The stand-in server's answers for sign-in and account.
 */
class SignInPage implements Server.Page {
    @Override
    public String answer(Server server, Server.Call call) throws Exception {
        return null;
    }
}
