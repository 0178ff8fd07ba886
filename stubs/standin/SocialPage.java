package standin;

/**
 * The stand-in server's answers for friends, follows, rankings, feedback, review, adverts.
 */
class SocialPage implements Server.Page {
    @Override
    public String answer(Server server, Server.Call call) throws Exception {
        User user = call.user;
        if (user == null) return null;
        String page = call.path.substring(call.path.lastIndexOf('/') + 1);
        switch (page + " " + call.on()) {
            case "follow.jsp 1": { // follow the user uco
                User other = server.users.get(call.pa.getString("uco"));
                if (other == null || other == user) return "0";
                user.follows.add(other.uc);
                return "1";
            }
            default:
                return null;
        }
    }
}
