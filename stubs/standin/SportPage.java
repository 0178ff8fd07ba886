package standin;

/**
 * The stand-in server's answers for sport bets.
 */
class SportPage implements Server.Page {
    @Override
    public String answer(Server server, Server.Call call) throws Exception {
        return null;
    }
}
