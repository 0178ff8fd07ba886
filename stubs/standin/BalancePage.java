package standin;

/**
 * The stand-in server's answers for account, balances, bank.
 */
class BalancePage implements Server.Page {
    @Override
    public String answer(Server server, Server.Call call) throws Exception {
        return null;
    }
}
