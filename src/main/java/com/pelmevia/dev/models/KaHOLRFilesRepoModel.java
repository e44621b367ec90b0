/*
 * Builds file-repository entries from a JSON array. Each entry is marked checked when its
 * "Repo_ID" is among the keys of a map that the caller supplies. fromJSON passes the same map to
 * every constructor call and reads only its keys, never its values. The checked flag can be
 * changed later through setIsChecked.
 */
package com.pelmevia.dev.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOLRFilesRepoModel {
    public String mTitle;
    public String mRepoID;
    public String mFileType;
    public String mFileName;
    public String mFilePath;
    public String mFileThumbNail;

    private boolean mIsChecked;
    private HashMap mAddedFilesMap;

    public KaHOLRFilesRepoModel(JSONObject jsonObject, HashMap addedFilesMap){
        try{
            this.mRepoID=jsonObject.getString("Repo_ID");
            this.mTitle=jsonObject.getString("File_Title");
            this.mFileType=jsonObject.getString("File_Type");
            this.mFileName=jsonObject.getString("File_Name");
            this.mFilePath=jsonObject.getString("File_Name_Path");
            this.mFileThumbNail=jsonObject.getString("File_Name_Path_Thumbnail");
            // When "File_Name" is empty or is the literal text "null", the title is used as the
            // file name; otherwise the name stays as read.
            if(!mFileName.equals("") && !mFileName.equals("null")){

            }
            else {
                this.mFileName=this.mTitle;
            }
            this.mIsChecked=false;
            // An empty map skips the scan. For example, with keys {"7","9"} a Repo_ID of "9" sets
            // the flag true, while "8" leaves it false.
            if(addedFilesMap.size()>0){
                List<String> repoIdList = new ArrayList<>(addedFilesMap.keySet());
                for(int cnt=0;cnt<repoIdList.size();cnt++){
                    String repoID=repoIdList.get(cnt);
                    if(this.mRepoID.equals(repoID)){
                        this.mIsChecked=true;
                    }
                }
            }
        }catch(JSONException jsonExp){
            jsonExp.printStackTrace();
        }
    }

    public boolean getIsChecked() {
        return mIsChecked;
    }

    public void setIsChecked(boolean mIsChecked) {
        this.mIsChecked = mIsChecked;
    }

    public static ArrayList<KaHOLRFilesRepoModel>fromJSON(JSONArray jsonObjects, HashMap addedFilesMap){
        ArrayList<KaHOLRFilesRepoModel> users=new ArrayList<>();
        try{
            for(int cnt=0; cnt < jsonObjects.length(); cnt++){
                JSONObject jsonObject=jsonObjects.getJSONObject(cnt);
                users.add(new KaHOLRFilesRepoModel(jsonObject, addedFilesMap));
            }
        }catch (JSONException jsonExp){
            jsonExp.printStackTrace();
        }
        return users;
    }
}
