package standin;

import org.json.JSONObject;

/**
 * The drawer's call on user.jsp: the signed-in user's data.
 */
class DrawerPage implements Server.Page {
    @Override
    public String answer(Server server, Server.Call call) throws Exception {
        User user = call.user;
        if (user == null) return null;
        switch (call.on()) {
            case "1": // the signed-in user's data for the drawer
                return new JSONObject().put("un", user.un).put("co", user.co).put("ge", user.ge).put("ast", user.ast)
                        .put("gst", user.gst).put("al", user.al).put("geam", user.geam).put("geamd", user.geamd)
                        .put("defi", user.defi).put("cu", user.cu).put("cus", user.cus).put("cud", user.cud)
                        .put("cuds", user.cuds).toString();
            default:
                return null;
        }
    }
}
