package standin;

/**
 * The stand-in server's answers for friends, follows, rankings, feedback, review, adverts.
 */
class SocialPage implements Server.Page {
    @Override
    public String answer(Server server, Server.Call call) throws Exception {
        return null;
    }
}
