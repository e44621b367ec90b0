/*
 * Registers the login/ handlers: sign-in finds a user whose Email matches case-insensitively or
 * whose Phone matches exactly, compares Password, opens a session and returns picked user fields
 * plus userInfo rows keyed by User_Code; password change and device sign-out act on the session
 * user.
 */
package com.pelmevia.backend.api;

import com.pelmevia.backend.KaHOBackend;
import com.pelmevia.backend.Req;
import com.pelmevia.backend.Store;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Backend stand-in: sign-in, password and sign-out (login/). */
public class LoginApi {
    public void register(KaHOBackend b) {
        b.open("login/getloggedin", this::login);
        b.on("login/changePassword", req -> {
            JSONObject user = req.user();
            if (!user.optString("Password").equals(req.param("OldPassword"))) {
                return Req.failure("ERR003", "The old password is not correct");
            }
            user.put("Password", req.param("NewPassword"));
            return Req.success("Password changed");
        });
        b.on("login/androidLogout", req -> {
            req.store.remove("devices", d -> d.optString("Device_ID").equals(req.param("Device_ID")));
            req.logout();
            return Req.success("Logged out");
        });
    }

    /** Email (or mobile number) and Password; on success a session and the user's row as the app stores it. */
    private JSONObject login(Req req) throws Exception {
        String id = req.param("Email").trim();
        JSONObject user = null;
        for (JSONObject u : req.store.where("users")) {
            if (u.optString("Email").equalsIgnoreCase(id) || (!id.isEmpty() && u.optString("Phone").equals(id))) user = u;
        }
        if (user == null || !user.optString("Password").equals(req.param("Password"))) {
            return Req.failure("ERR002", "Invalid email or password");
        }
        req.login(user.optString("User_Code"));
        JSONObject row = Store.pick(user, "First_Name", "Email", "Photo_Path", "Password", "User_Code", "User_Type",
                "Management_Type", "Management_Type_ID", "User_Id", "School_Code");
        row.put(user.optString("User_Code"), userInfo(req.store, user));
        JSONObject answer = Req.success("Welcome " + user.optString("First_Name"));
        return answer.put("GetLoggedIn", new JSONArray().put(row));
    }

    /** One row for staff; one row per kid for a parent. */
    static JSONArray userInfo(Store store, JSONObject user) throws Exception {
        String ay = store.first("academicYears", "Current", "1").optString("AY_Code");
        JSONArray info = new JSONArray();
        if (user.optString("User_Type").equals("PARENT")) {
            List<JSONObject> kids = store.where("students", "Parent_Code", user.optString("User_Code"));
            for (JSONObject kid : kids) {
                info.put(Store.pick(kid, "Section_AY_Code", "Student_Code", "Student_Name", "Photo")
                        .put("Yr", ay).put("Has_Teachers_Under_Me", "0"));
            }
        } else {
            info.put(Store.pick(user, "Section_AY_Code", "Has_Teachers_Under_Me").put("Yr", ay));
        }
        return info;
    }
}
