package standin;

/**
 * The stand-in server's answers for sport jackpot and tickets.
 */
class JackpotPage implements Server.Page {
    @Override
    public String answer(Server server, Server.Call call) throws Exception {
        return null;
    }
}
