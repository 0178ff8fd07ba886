package standin;

/**
 * The stand-in server's answers for shared screens.
 */
class SitePage implements Server.Page {
    @Override
    public String answer(Server server, Server.Call call) throws Exception {
        return null;
    }
}
