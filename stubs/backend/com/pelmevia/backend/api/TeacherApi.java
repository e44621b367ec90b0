package com.pelmevia.backend.api;

import com.pelmevia.backend.KaHOBackend;
import com.pelmevia.backend.Req;
import com.pelmevia.backend.Store;

import org.json.JSONArray;
import org.json.JSONObject;

/** Backend stand-in: the teacher's own data (teacher/). */
public class TeacherApi {
    static final String[] PROFILE = {"First_Name", "Middle_Name", "Last_Name", "Email", "Phone", "Bio", "DOB",
            "Qualification", "Address", "Fav_Books", "Fav_Colour", "Fav_Drink", "Fav_Movies", "Fav_Restaurant",
            "Fav_Store", "Fav_Teaching_Item", "Fav_Hobby", "About_Teacher", "LinkedIn_Profile", "Facebook_Profile", "Photo_Path"};

    public void register(KaHOBackend b) {
        b.on("teacher/GetTeacherProfile", req ->
                Req.ok("GetTeacherProfile", new JSONArray().put(Store.pick(req.user(), PROFILE))));
        b.on("teacher/updateTeacherProfile", req -> {
            JSONObject user = req.user();
            for (String f : PROFILE) {
                if (req.params.containsKey(f) && !f.equals("Email") && !f.equals("DOB")) user.put(f, req.param(f));
            }
            if (!req.param("Photo").isEmpty()) user.put("Photo_Path", req.fileUrl(req.param("Photo")));
            return Req.success("Profile updated");
        });
    }
}
