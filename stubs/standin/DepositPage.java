package standin;

/**
 * The stand-in server's answers for deposits.
 */
class DepositPage implements Server.Page {
    @Override
    public String answer(Server server, Server.Call call) throws Exception {
        return null;
    }
}
