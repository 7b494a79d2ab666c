/*
 * Runs a document-upload screen for one application. On creation it reads the application,
 * registration, state and purpose codes from the launching intent, fetches the document
 * configuration for those purposes over HTTPS, and fills two lists: categories still lacking a
 * file and categories that already hold one. Row callbacks from the two adapters record which row
 * and sub category are waiting for an image, then open the system picker with request code 100 or
 * 101. onActivityResult size-checks the picked file, Base64-encodes a PNG of it and stores one
 * pending UploadBatch per category. On submit, only entries whose category id the user has checked
 * are wrapped in an UploadRequest and posted as JSON; the row and sub category fields must be set
 * before each picker starts, because the result handler reads them.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.files.FileUtils;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.shobhitwork.adapter.NonUploadedAdapter;
import com.selteza.mparivahan.shobhitwork.adapter.UploadedAdapter;
import com.selteza.mparivahan.shobhitwork.model.DocumentCategory;
import com.selteza.mparivahan.shobhitwork.model.SubCategoryItem;
import com.selteza.mparivahan.shobhitwork.model.selection.CategoryInfo;
import com.selteza.mparivahan.shobhitwork.model.selection.DocumentEntry;
import com.selteza.mparivahan.shobhitwork.model.selection.UploadBatch;
import com.selteza.mparivahan.shobhitwork.model.upload.UploadDocument;
import com.selteza.mparivahan.shobhitwork.model.upload.UploadRequest;
import com.selteza.mparivahan.utility.ListViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapters call back into the overridden listener methods below. Those methods only set fields
 * and start the picker; the real work happens later in onActivityResult and in the two
 * addXxxSelection builders.
 */
public class DMSActivity extends AppCompatActivity implements NonUploadedAdapter.NonUploadedListener, UploadedAdapter.UploadedListener {
    ListView nonUploadedListView, uploadedListView;
    NonUploadedAdapter nonUploadedAdapter;
    UploadedAdapter uploadedAdapter;
    /**
     * Rebuilt on every submit from the pending selections; only the most recently built request is
     * kept.
     */
    UploadRequest uploadRequest;

    /**
     * Pending batches, each wrapping exactly one DocumentEntry built after an accepted image pick.
     * A new pick for a category removes the older batch for it, so there is at most one batch per
     * category id.
     */
    ArrayList<UploadBatch> nonUploadedSelections;
    ArrayList<UploadBatch> uploadedSelections;

    /**
     * Category ids the user has checked. submitDocuments sends only pending entries whose id
     * appears here, so an image without a check, or a check without an image, is not uploaded.
     * Checking the same id twice stores it twice.
     */
    ArrayList<String> selectedNonUploadedNames;
    ArrayList<String> selectedUploadedNames;

    LinearLayout listContainer;
    TextView purposeTextView,applicationNoView,registrationNoView,uploadedDocumentView;

    /**
     * Filled from the document-list response, not from the intent. The batches use this stateCode,
     * while the final request uses the intent's stateCodeValue.
     */
    String purposeName, purposeCode, stateCode;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private String imagePath;
    private Uri imageUri;
    /**
     * Holds the UTF-8 bytes of the Base64 text of the last accepted image, not the raw PNG bytes.
     */
    byte[] imageBytes = null;
    List<byte[]> imageByteList = new ArrayList<>();
    private Bitmap bitmap;
    /**
     * Request code for picks made for the non-uploaded list. onActivityResult compares against
     * this field, while the uploaded list uses the literal 101.
     */
    private int requestCode = 100;

    /**
     * Rebuilt from scratch on every submit from the pending batches that match checked ids.
     */
    List<UploadDocument> nonUploadedDocs;
    List<UploadDocument> uploadedDocs;

    /**
     * Categories parsed from the latest fetch. Adapters and the selection builders index into
     * these by row position, so a position only has meaning against the current lists.
     */
    ArrayList<DocumentCategory> nonUploadedItems;
    ArrayList<DocumentCategory> uploadedItems;
    Button submitButton;

    Toolbar toolbar;
    /**
     * Comma-joined purpose codes, computed once in onCreate and used as the purpose value in the
     * fetch URL.
     */
    String purposeCodeString;
    ProgressBar progressBar;

    /**
     * Maps a row position, written as a string such as "2", to the name of the file chosen for
     * that row. The maps are handed to the adapters so the rows can show the chosen names.
     */
    HashMap<String, String> nonUploadedFileNames = new HashMap<>();
    HashMap<String, String> uploadedFileNames = new HashMap<>();

    int selectedNonUploadedPosition; // list position waiting for the picked image
    /**
     * Row of the uploaded list waiting for a picked image; onImageRequested sets it before the
     * picker starts.
     */
    int selectedUploadedPosition;
    /**
     * Last sub category index reported by the adapter. It is one value shared by all rows, so the
     * index stored for a row is whatever was reported last before that row's image arrived.
     */
    int subCategoryPosition;
    /**
     * Row position mapped to the chosen sub category index. It is passed to NonUploadedAdapter
     * when the adapter is built, and again through updateSelections after each accepted image.
     */
    HashMap<Integer, Integer> subCategorySelections = new HashMap<>();


    /**
     * Values taken from the launching intent in onCreate. applicationNo, registrationNo and
     * stateCodeValue go into the fetch URL, and applicationNo and stateCodeValue also go into the
     * final request.
     */
    String purcdsCode, applicationNo, registrationNo, stateCodeValue;
    String stateValue;
    String purposeLabel;
    /**
     * Purpose codes from the intent; joinPurposeCodes turns them into the comma list used by the
     * fetch, every batch and the final request.
     */
    ArrayList<Integer> purposeCodeList;

    /**
     * Checked at startup and on each submit; with no connection the screen closes through
     * showMessageAndFinish.
     */
    ConnectionChecker networkChecker;
    /**
     * Created lazily by sharedRequestQueue and stopped in onDestroy.
     */
    RequestQueue requestQueue;


    /**
     * Both buttons share one listener, which must tell them apart by the which argument, as the
     * permission dialog does with BUTTON_POSITIVE and BUTTON_NEGATIVE.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener positiveClick) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", positiveClick)
                .setNegativeButton("Cancel", positiveClick)
                .create()
                .show();
    }

    /**
     * Builds one Volley queue on first use, so the fetch and the upload share it and only one set
     * of dispatcher threads exists per activity.
     */
    private RequestQueue sharedRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    /**
     * Loads the document configuration for the given comma-joined purpose codes and rebuilds both
     * lists from the reply. The call is asynchronous: the progress bar stays visible until the
     * response or the error listener runs, and all list state is replaced inside onResponse.
     */
    private void fetchDocumentList(String purcds) {
        String url;
        RequestQueue queue;
        try {
            progressBar.setVisibility(View.VISIBLE);
            queue = sharedRequestQueue();
            // Every value is concatenated into the query without URL encoding, so the application
            // number, registration number and state are sent as typed. A null value appears as the
            // text null.
            url = "https://203.0.113.10/dms-app/doc-upload-conf?" +
                    "applno=" + applicationNo + "&state=" + stateCodeValue + "&regNo=" + registrationNo + "&officeName=IPDEpot&purpose=" + purcds + "&j_key=YOUR_J_KEY&j_securityKey=YOUR_J_SECURITY_KEY";
            // log the URL without the keys
            Log.i("myurl", url.substring(0, url.indexOf("&j_key=")));

            // Request a JSON response from the provided URL.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (0, url, null, new Response.Listener<JSONObject>() {

                        // Any missing key or wrong JSON type throws JSONException, which stops
                        // parsing and shows a message dialog. Because the adapters are attached
                        // only after both loops finish, a parse failure leaves both list views
                        // without new adapters.
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("dms_response", response.toString());
                            progressBar.setVisibility(View.GONE);
                            try {
                                // These response values replace the intent values for display and
                                // for the batches; purposeName also becomes the screen's purpose
                                // label.
                                purposeCode = response.getString("purposeCode");
                                purposeName = response.getString("purposeName");
                                stateCode = response.getString("state");
                                purposeTextView.setText(purposeName);

                                JSONArray jsonArray = response.getJSONArray("nonUploadedList");
                                // Each fetch builds new lists, so positions from an older fetch do
                                // not carry over.
                                nonUploadedItems = new ArrayList<>();
                                nonUploadedItems.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String catId = jsonArray.getJSONObject(i).getString("catId");

                                    String catName = jsonArray.getJSONObject(i).getString("catName");
                                    String mandatory = jsonArray.getJSONObject(i).getString("mandatory");
                                    String docUploaded = jsonArray.getJSONObject(i).getString("docUploaded");
                                    String uploadedFileName = jsonArray.getJSONObject(i).getString("uploadedFileName");
                                    String objectId = jsonArray.getJSONObject(i).getString("objectId");

                                    // Each non-uploaded category gets a fresh sub category list
                                    // whose index 0 is a placeholder named Sub Category, so real
                                    // entries start at index 1. That is why onSubCategorySelected
                                    // rejects the placeholder by name and addNonUploadedSelection
                                    // falls back to index 1.
                                    ArrayList<SubCategoryItem> subCategoryItems = new ArrayList<>();
                                    subCategoryItems.clear();
                                    // The placeholder shifts server indexes by one. With two
                                    // server sub categories the list is [placeholder, first,
                                    // second], so adapter index 2 means the second server entry.
                                    subCategoryItems.add(0, new SubCategoryItem("Sub Category", "Sub Category", "Sub Category"));
                                    JSONArray jsonArray1 = jsonArray.getJSONObject(i).getJSONArray("subcategoryMasterDataList");
                                    for (int j = 0; j < jsonArray1.length(); j++) {
                                        String subCatCatId, subCatId, subCatName;
                                        subCatCatId = jsonArray1.getJSONObject(j).getString("cat_id");
                                        subCatId = jsonArray1.getJSONObject(j).getString("sub_cat_id");
                                        subCatName = jsonArray1.getJSONObject(j).getString("sub_cat_name");
                                        SubCategoryItem subCategoryItem = new SubCategoryItem(subCatCatId, subCatId, subCatName);
                                        subCategoryItems.add(subCategoryItem);
                                    }

                                    // mandatory, docUploaded and the other fields are kept as the
                                    // server's text; the uploaded builder later parses mandatory
                                    // with Boolean.parseBoolean.
                                    DocumentCategory documentCategory = new DocumentCategory(catId, catName, mandatory, docUploaded, uploadedFileName, objectId, subCategoryItems);
                                    nonUploadedItems.add(documentCategory);
                                }

                                // Uploaded categories carry a single subcategoryMasterData object
                                // instead of a list. Their sub category list therefore has exactly
                                // one entry at index 0 and no placeholder, and its cat id is
                                // copied from the parent category.
                                JSONArray jsonArrayUploaded = response.getJSONArray("uploadedList");
                                uploadedItems = new ArrayList<>();
                                uploadedItems.clear();
                                for (int i = 0; i < jsonArrayUploaded.length(); i++) {
                                    String catId = jsonArrayUploaded.getJSONObject(i).getString("catId");
                                    String catName = jsonArrayUploaded.getJSONObject(i).getString("catName");
                                    String mandatory = jsonArrayUploaded.getJSONObject(i).getString("mandatory");
                                    String docUploaded = jsonArrayUploaded.getJSONObject(i).getString("docUploaded");
                                    String uploadedFileName = jsonArrayUploaded.getJSONObject(i).getString("uploadedFileName");
                                    String objectId = jsonArrayUploaded.getJSONObject(i).getString("objectId");
                                    ArrayList<SubCategoryItem> subCategoryItems = new ArrayList<>();
                                    subCategoryItems.clear();
                                    JSONObject jsonObject1 = jsonArrayUploaded.getJSONObject(i).getJSONObject("subcategoryMasterData");
                                    String subCatId = jsonObject1.getString("sub_cat_id");
                                    String subCatName = jsonObject1.getString("sub_cat_name");
                                    SubCategoryItem subCategoryItem = new SubCategoryItem(catId, subCatId, subCatName);
                                    subCategoryItems.add(subCategoryItem);
                                    DocumentCategory uploadedCategory = new DocumentCategory(catId, catName, mandatory, docUploaded, uploadedFileName, objectId, subCategoryItems);
                                    uploadedItems.add(uploadedCategory);
                                }


                                // Debug output of the parsed uploaded categories to standard out.
                                System.out.println(uploadedItems.toString());

                                // An adapter is built only for a non-empty list. With an empty
                                // nonUploadedList, nonUploadedAdapter stays unset and that list
                                // view shows nothing.
                                if (nonUploadedItems.size()>0 && nonUploadedItems!=null) {
                                    listContainer.setVisibility(View.VISIBLE);
                                    nonUploadedAdapter = new NonUploadedAdapter(DMSActivity.this, nonUploadedItems, nonUploadedFileNames, subCategorySelections);
                                    nonUploadedAdapter.setListener(DMSActivity.this);
                                    nonUploadedListView.setAdapter(nonUploadedAdapter);
                                    ListViewUtils.adjustListViewHeight(nonUploadedListView);
                                }
                                // listContainer is made visible when either list has items, so one
                                // non-empty list is enough to show the container.
                                if (uploadedItems.size()>0 && uploadedItems!=null) {
                                    listContainer.setVisibility(View.VISIBLE);
                                    // The uploaded heading starts INVISIBLE in onCreate and
                                    // appears only when the server returns at least one uploaded
                                    // category.
                                    uploadedDocumentView.setVisibility(View.VISIBLE);
                                    uploadedAdapter = new UploadedAdapter(DMSActivity.this, uploadedItems, uploadedFileNames);
                                    uploadedAdapter.setListener(DMSActivity.this);
                                    uploadedListView.setAdapter(uploadedAdapter);
                                    ListViewUtils.adjustListViewHeight(uploadedListView);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Shows the server's message field when it is present, otherwise a
                                // default text, so a reply that reports an error in its message is
                                // shown to the user.
                                showMessage(response.optString("message", "Unable to read the document list. Please try again"));
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP failures only hide the progress bar and log; the
                            // lists stay empty and no dialog is shown.
                            progressBar.setVisibility(View.GONE);
                            Log.e("Error_msg", "Site Info Error: " + error.getMessage());
                        }
                    }) {
                /*Defining request headers*/
                @Override
                public Map<String, String> getHeaders() {
                    // The fetch sends no extra headers, unlike the upload, which uses
                    // buildHeaders.
                    Map<String, String> params = new HashMap<>();
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    // Declares a JSON body type even though this request carries no body.
                    return "application/json";
                }
            };

            // One retry with a backoff multiplier of 1. Volley adds the current timeout times the
            // multiplier for each retry, so the first attempt waits 30 s and the retry 60 s.
            int socketTimeout = 30000;//30 seconds
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    1,
                    1f);
            // no caching: the cache is cleared before the request
            jsObjRequest.setShouldCache(false);
            jsObjRequest.setRetryPolicy(policy);
            queue.getCache().clear();
            // Add the request to the RequestQueue.
            queue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or queueing the request is shown as a toast with the
            // exception's raw text.
            Toast.makeText(this, "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when camera, write storage and read storage are all granted. Otherwise it
     * asks for just the missing ones with request code 7 and returns false, so the caller skips
     * its action and the user must tap again after granting.
     */
    private boolean checkPermissions() {
        String cameraPermission = Manifest.permission.CAMERA;
        String writeStoragePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String readStoragePermission = Manifest.permission.READ_EXTERNAL_STORAGE;

        int cameraGrant = android.support.v4.content.ContextCompat.checkSelfPermission(this, cameraPermission);
        int writeGrant = android.support.v4.content.ContextCompat.checkSelfPermission(this, writeStoragePermission);
        int readGrant = android.support.v4.content.ContextCompat.checkSelfPermission(this, readStoragePermission);
        List<String> permissions = new ArrayList<>();
        if (writeGrant != PackageManager.PERMISSION_GRANTED) {
            permissions.add(writeStoragePermission);
        }

        if (cameraGrant != PackageManager.PERMISSION_GRANTED) {
            permissions.add(cameraPermission);
        }
        if (readGrant != PackageManager.PERMISSION_GRANTED) {
            permissions.add(readStoragePermission);
        }
        if (!permissions.isEmpty()) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 7);
            return false;
        }
        return true;
    }

    /**
     * Joins the codes with commas: [3, 7] gives "3,7" and [5] gives "5". An empty list gives null
     * rather than an empty string. The list itself must not be null, because size() is called on
     * it.
     */
    public String joinPurposeCodes(List<Integer> purposeCodeList) {
        String key = "";
        System.out.println("¸-->" + purposeCodeList);
        for (int i = 0; i < purposeCodeList.size(); i++) {
            // ",".trim() is still a comma, so every code is followed by one comma, and the
            // substring below drops the last one.
            key = key + Integer.toString(purposeCodeList.get(i)) + ",".trim();
        }
        if (!TextUtils.isEmpty(key)) {
            key = key.substring(0, key.length() - 1);

        } else {
            key = null;
        }
        System.out.println("¸-->" + key);
        return key;
    }

    /**
     * Called when a non-uploaded row asks for an image. Position -1 means no sub category was
     * reported, so the picker opens at once. A real position that points at the placeholder shows
     * a prompt instead. When -1 arrives, subCategoryPosition keeps its older value, and
     * addNonUploadedSelection will use that value.
     */
    @Override
    public void onSubCategorySelected(int nonUploadedPosition, int subCategorySelectedPosition) {
        // Without all three permissions, nothing happens here beyond the permission request; the
        // row must be tapped again.
        if (checkPermissions()) {

            if (subCategorySelectedPosition != -1) {
                subCategoryPosition = subCategorySelectedPosition;
                try {
                    // Index 0 holds the placeholder added in fetchDocumentList; it is matched here
                    // by its name, ignoring case.
                    if ((nonUploadedItems.get(nonUploadedPosition).getSubCategories().get(subCategoryPosition).getSubCatName()).equalsIgnoreCase("Sub Category")) {
                        showMessage("Please Select the Sub Category");
                        return;
                    }
                    // The row must be stored before the picker starts, because onActivityResult
                    // reads it when the image comes back.
                    selectedNonUploadedPosition = nonUploadedPosition;
                    pickImage(100);
                    return;
                } catch (IndexOutOfBoundsException e) {
                    // no such sub category: pick the image anyway
                }

            }
            // Reached for position -1, or for an index outside the row's sub category list.
            selectedNonUploadedPosition = nonUploadedPosition;
            pickImage(100);
        }
    }

    /**
     * Records the latest sub category choice in the shared field and per row, so the adapter can
     * redraw the row. The argument order is sub category index first, then row, the reverse of
     * onSubCategorySelected.
     */
    @Override
    public void onSubCategoryPicked(int subCategorySelectedPosition, int nonUploadedPosition) {
        System.out.println("Position----->"+Integer.toString(subCategorySelectedPosition)+"    "+nonUploadedPosition);
        subCategoryPosition=subCategorySelectedPosition;
        subCategorySelections.put(nonUploadedPosition,subCategoryPosition);
    }

    /**
     * Builds one pending batch for a non-uploaded row after its image passed the size check. It
     * reads the shared subCategoryPosition field; a value of 0 or below falls back to index 1, the
     * first real sub category. Any exception, such as a row with no real sub category so index 1
     * is missing, is only logged and no batch is stored, even though the row already shows the
     * file name.
     */
    public void addNonUploadedSelection(int selectedNonUploadedPosition, byte[] imageBytes, String fileName) {
        Random random=new Random();
        // The document id becomes ACME_ plus this random int, which may be negative, so ids look
        // like ACME_-12345. Every pick makes a new id.
        int randomDocumentId=random.nextInt();

        Log.e("Tag",String.valueOf(selectedNonUploadedPosition));

        try {
            String subCategoryName;CategoryInfo categoryInfo=new CategoryInfo();
            // With the list [placeholder, A, B], position 2 picks B, while 0 (the placeholder) or
            // a negative value picks A at index 1.
            if(subCategoryPosition>0){
                 categoryInfo.setCatId(nonUploadedItems.get(selectedNonUploadedPosition).getSubCategories().get(subCategoryPosition).getCatId());
                 categoryInfo.setSubCatId(nonUploadedItems.get(selectedNonUploadedPosition).getSubCategories().get(subCategoryPosition).getSubCatId());
                 subCategoryName=nonUploadedItems.get(selectedNonUploadedPosition).getSubCategories().get(subCategoryPosition).getSubCatName();
            }
            else {
                categoryInfo.setCatId(nonUploadedItems.get(selectedNonUploadedPosition).getSubCategories().get(1).getCatId());
                categoryInfo.setSubCatId(nonUploadedItems.get(selectedNonUploadedPosition).getSubCategories().get(1).getSubCatId());
                subCategoryName=nonUploadedItems.get(selectedNonUploadedPosition).getSubCategories().get(1).getSubCatName();
            }
            categoryInfo.setSubCatName(subCategoryName);
            List<CategoryInfo> categoryInfoList = new ArrayList<>();
            // The full sub category list, placeholder included, is copied onto the entry alongside
            // the chosen one.
            for (int i = 0; i < nonUploadedItems.get(selectedNonUploadedPosition).getSubCategories().size(); i++) {
                CategoryInfo category = new CategoryInfo();
                category.setCatId(nonUploadedItems.get(selectedNonUploadedPosition).getSubCategories().get(i).getCatId());
                category.setSubCatId(nonUploadedItems.get(selectedNonUploadedPosition).getSubCategories().get(i).getSubCatId());
                category.setSubCatName(nonUploadedItems.get(selectedNonUploadedPosition).getSubCategories().get(i).getSubCatName());
                categoryInfoList.add(category);
            }

            List<DocumentEntry> documentEntries = new ArrayList<>();
            DocumentEntry documentEntry = new DocumentEntry();
            documentEntry.setCatId(nonUploadedItems.get(selectedNonUploadedPosition).getCatId());
            documentEntry.setCatName(nonUploadedItems.get(selectedNonUploadedPosition).getCatName());
            documentEntry.setObjectId(nonUploadedItems.get(selectedNonUploadedPosition).getObjectId());
            // New entries are always marked non-mandatory, unverified, unapproved and not
            // rejected, whatever the server's mandatory flag says.
            documentEntry.setMandatory(false);
            documentEntry.setFileName(fileName);
            documentEntry.setVersion("1");
            documentEntry.setVerified(false);
            documentEntry.setApproved(false);
            documentEntry.setRejected(false);
            documentEntry.setDocumentId("ACME_" + Integer.toString(randomDocumentId));
            documentEntry.setImageBytes(imageBytes);
            documentEntry.setCategoryInfo(categoryInfo);
            documentEntry.setCategoryInfoList(categoryInfoList);
            documentEntries.add(documentEntry);
            Log.e("nonuploadlist", documentEntries.toString());
            UploadBatch uploadBatch = new UploadBatch();
            uploadBatch.setApplicationNo(applicationNo);
            uploadBatch.setState(stateCode);
            uploadBatch.setPurposeCodes(joinPurposeCodes(purposeCodeList));
            uploadBatch.setPurposeName(purposeName);
            uploadBatch.setKey("YOUR_J_KEY");
            uploadBatch.setSecurityKey("YOUR_J_SECURITY_KEY");
            uploadBatch.setDocumentList(documentEntries);
            // Walks backwards so removals do not shift items that are still to be checked. Any
            // earlier batch for the same category is dropped, so the latest picked image replaces
            // the earlier one.
            for (int i = nonUploadedSelections.size() - 1; i >= 0; i--) {
                List<DocumentEntry> previous = nonUploadedSelections.get(i).getDocumentList();
                if (previous != null && !previous.isEmpty() && TextUtils.equals(previous.get(0).getCatId(), documentEntry.getCatId())) {
                    nonUploadedSelections.remove(i);
                }
            }
            nonUploadedSelections.add(uploadBatch);
            Log.e("final_selected", nonUploadedSelections.toString());
        } catch (Exception e) {
            Log.i("ex", e.toString());
        }
    }

    /**
     * Serialises the request with Gson, reparses the text into a JSONObject and queues it. With a
     * non-null body and no explicit method, Volley's JsonObjectRequest sends a POST. The progress
     * dialog passed in is dismissed when the response or the error arrives.
     */
    public void uploadDocuments(UploadRequest uploadRequest, final ProgressDialog progressDialog) {
        try {
            Gson gson = new Gson();
            String userJson = gson.toJson(uploadRequest);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(userJson);
                Log.i("test_DMS_UPLOAD", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    ("https://203.0.113.10/dms-app/doc-upload-api", jsonObject, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.dismiss();
                            Log.i("test_res", response.toString());
                            try {
                                // Success is decided by the message text containing "Successfully
                                // Uploaded"; any other text counts as failure. If the message key
                                // is absent, getString throws, the catch only logs, and the submit
                                // button stays disabled.
                                if (response.getString("message").contains("Successfully Uploaded")) {
                                    if (submitButton != null) {
                                        submitButton.setEnabled(true);
                                        submitButton.setAlpha(1.0f);
                                    }
                                    Log.i("responce", response.getString("message"));

                                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(DMSActivity.this);

                                    builder.setTitle("Message");
                                    builder.setMessage("Document Successfully uploaded");
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Closing the success dialog also ends this activity,
                                            // discarding all pending selections.
                                            finish();
                                        }
                                    });
                                    builder.show();

                                } else {
                                    Toast.makeText(DMSActivity.this, "Please try Again. Document not uploaded", Toast.LENGTH_SHORT).show();
                                    if (submitButton != null) {
                                        submitButton.setEnabled(true);
                                        submitButton.setAlpha(1.0f);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            // Upload errors re-enable the submit button but show the user no
                            // message.
                            Log.e("hh", error.toString());
                            if (submitButton != null) {
                                submitButton.setEnabled(true);
                                submitButton.setAlpha(1.0f);
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Uses the shared header builder, which sets a JSON Content-Type.
                    return buildHeaders();
                }
            };
            // Uploads get 120 s and one retry. With a multiplier of 1 the retry waits 240 s, and
            // the retry resends the whole body, images included.
            int socketTimeout = 120000;
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
            jsObjRequest.setRetryPolicy(policy);
            RequestQueue requestQueue = sharedRequestQueue();
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
            if (submitButton != null) {
                submitButton.setEnabled(true);
                submitButton.setAlpha(1.0f);
            }
        }

    }

    /**
     * A non-cancelable dialog whose OK button ends the activity. It is used when there is no
     * connection, so the screen closes instead of staying without data.
     */
    public void showMessageAndFinish(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.validation_diloge);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView text = (TextView) dialog.findViewById(R.id.text2);
        Button yes_btn = (Button) dialog.findViewById(R.id.ok);
        text.setText(message);
        yes_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Adds the category id on check. On uncheck it removes the first occurrence, which assumes an
     * earlier check added the id, because indexOf returns -1 for an absent id and remove(-1)
     * throws.
     */
    @Override
    public void onNonUploadedDocumentChecked(String catId, boolean isChecked) {
        if (isChecked) {
            selectedNonUploadedNames.add(catId);
        } else {
            int index = selectedNonUploadedNames.indexOf(catId);
            selectedNonUploadedNames.remove(index);
        }
    }

    /**
     * Same custom dialog as showMessageAndFinish, but OK only dismisses it. Because it is
     * non-cancelable, OK is the only way to close it.
     */
    public void showMessage(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.validation_diloge);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView text = (TextView) dialog.findViewById(R.id.text2);
        Button yes_btn = (Button) dialog.findViewById(R.id.ok);
        text.setText(message);
        yes_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Same bookkeeping as onNonUploadedDocumentChecked, but for the uploaded list.
     */
    @Override
    public void onUploadedDocumentChecked(String catId, boolean isChecked) {
        if (isChecked) {
            selectedUploadedNames.add(catId);
        } else {
            int index = selectedUploadedNames.indexOf(catId);
            selectedUploadedNames.remove(index);
        }
    }

    /**
     * Opens a chooser for any openable image content. The result arrives in onActivityResult under
     * the given code: 100 for the non-uploaded list and 101 for the uploaded list.
     */
    public void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
    }

    /**
     * Used for validation errors such as an oversized file or an empty submit. It is the same
     * dialog as showMessage, shown before its text and button are set.
     */
    public void showErrorDialog(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.validation_diloge);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
        TextView text = (TextView) dialog.findViewById(R.id.text2);
        Button yes_btn = (Button) dialog.findViewById(R.id.ok);
        text.setText(message);
        yes_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Uploaded rows have no sub category choice, so only the permission check and the row position
     * are needed before the picker opens with code 101.
     */
    @Override
    public void onImageRequested(int uploadedPosition) {
        if (checkPermissions()) {
            selectedUploadedPosition = uploadedPosition;
            pickImage(101);
        }
    }

    /**
     * Builds one pending batch for a row of the uploaded list. It keeps the category's existing
     * document id instead of making a new one, and its CategoryInfo takes the single sub category
     * at index 0 with no cat id set. Entries go in through setDocumentEntries, and submitDocuments
     * reads them back through getDocumentEntries.
     */
    public void addUploadedSelection(int selectedUploadedPosition, byte[] imageBytes, String fileName) {
        new Random(1000).nextInt();
        Log.e("Tag",String.valueOf(selectedUploadedPosition));
        try {
            CategoryInfo categoryInfo=new CategoryInfo();

                 categoryInfo.setSubCatId(uploadedItems.get(selectedUploadedPosition).getSubCategories().get(0).getSubCatId());
                 categoryInfo.setSubCatName(uploadedItems.get(selectedUploadedPosition).getSubCategories().get(0).getSubCatName());

            List<DocumentEntry> documentEntries = new ArrayList<>();
            DocumentEntry documentEntry = new DocumentEntry();
            documentEntry.setCatId(uploadedItems.get(selectedUploadedPosition).getCatId());
            documentEntry.setCatName(uploadedItems.get(selectedUploadedPosition).getCatName());
            documentEntry.setObjectId(uploadedItems.get(selectedUploadedPosition).getObjectId());
            // Boolean.parseBoolean gives true only for the text true, ignoring case; values such
            // as Y or 1 give false.
            documentEntry.setMandatory(Boolean.parseBoolean(uploadedItems.get(selectedUploadedPosition).getMandatory()));
            documentEntry.setFileName(fileName);
            documentEntry.setVersion("1");
            documentEntry.setVerified(false);
            documentEntry.setApproved(false);
            documentEntry.setRejected(false);
            documentEntry.setDocumentId(uploadedItems.get(selectedUploadedPosition).getDocumentId());
            documentEntry.setImageBytes(imageBytes);
            documentEntry.setCategoryInfo(categoryInfo);
            documentEntries.add(documentEntry);
            Log.e("nonuploadlist", documentEntries.toString());
            UploadBatch uploadBatch = new UploadBatch();
            uploadBatch.setApplicationNo(applicationNo);
            uploadBatch.setState(stateCode);
            uploadBatch.setPurposeCodes(joinPurposeCodes(purposeCodeList));
            uploadBatch.setPurposeName(purposeName);
            uploadBatch.setKey("YOUR_J_KEY");
            uploadBatch.setSecurityKey("YOUR_J_SECURITY_KEY");
            uploadBatch.setDocumentEntries(documentEntries);
            // Same replacement as in addNonUploadedSelection: the newest image for a category
            // replaces any older pending one.
            for (int i = uploadedSelections.size() - 1; i >= 0; i--) {
                List<DocumentEntry> previous = uploadedSelections.get(i).getDocumentEntries();
                if (previous != null && !previous.isEmpty() && TextUtils.equals(previous.get(0).getCatId(), documentEntry.getCatId())) {
                    uploadedSelections.remove(i);
                }
            }
            uploadedSelections.add(uploadBatch);
            Log.e("final_selected", uploadedSelections.toString());
        } catch (Exception e) {
            Log.i("ex", e.toString());
        }
    }

    /**
     * Headers for the upload. Content-Type is set here explicitly, while the fetch sets it through
     * getBodyContentType.
     */
    public Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * Builds and sends the upload from the pending batches. Only entries whose category id is
     * checked are copied: non-uploaded ones with alreadyUploaded false, and uploaded ones with
     * true. For example, if images were picked for categories 4 and 9 but only 9 is checked, only
     * 9 is sent. The progress dialog shown here is dismissed by uploadDocuments, or right here
     * when nothing qualifies.
     */
    public void submitDocuments() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Document uploading Please wait ..");
        progressDialog.show();

        nonUploadedDocs = new ArrayList<>();
        nonUploadedDocs.clear();
        for (int i = 0; i < nonUploadedSelections.size(); i++) {
            List<DocumentEntry> entries = nonUploadedSelections.get(i).getDocumentList();
            for (int j = 0; j < entries.size(); j++) {
                String catId = entries.get(j).getCatId();
                // contains() matches the id once even if the checked list holds it twice, so a
                // duplicate check does not send the entry twice.
                if (selectedNonUploadedNames.contains(catId)) {
                    UploadDocument uploadDocument = new UploadDocument();
                    uploadDocument.setCatId(entries.get(j).getCatId());
                    uploadDocument.setCatName(entries.get(j).getCatName());
                    uploadDocument.setObjectId(entries.get(j).getObjectId());
                    uploadDocument.setAlreadyUploaded(false);
                    uploadDocument.setFileName(entries.get(j).getFileName());
                    uploadDocument.setVersion(entries.get(j).getVersion());
                    uploadDocument.setVerified(false);
                    uploadDocument.setApproved(false);
                    uploadDocument.setRejected(false);
                    uploadDocument.setDocumentId(entries.get(j).getDocumentId());
                    uploadDocument.setImageBytes(entries.get(j).getImageBytes());
                    uploadDocument.setCategoryInfo(entries.get(j).getCategoryInfo());
                    nonUploadedDocs.add(uploadDocument);
                }
            }
        }

        uploadedDocs = new ArrayList<>();
        uploadedDocs.clear();
        for (int i = 0; i < uploadedSelections.size(); i++) {
            List<DocumentEntry> entries = uploadedSelections.get(i).getDocumentEntries();
            for (int j = 0; j < entries.size(); j++) {
                String catId = entries.get(j).getCatId();
                if (selectedUploadedNames.contains(catId)) {
                    UploadDocument uploadDocument = new UploadDocument();
                    uploadDocument.setCatId(entries.get(j).getCatId());
                    uploadDocument.setCatName(entries.get(j).getCatName());
                    uploadDocument.setObjectId(entries.get(j).getObjectId());
                    uploadDocument.setAlreadyUploaded(true);
                    uploadDocument.setFileName(entries.get(j).getFileName());
                    uploadDocument.setVersion(entries.get(j).getVersion());
                    uploadDocument.setVerified(false);
                    uploadDocument.setApproved(false);
                    uploadDocument.setRejected(false);
                    uploadDocument.setDocumentId(entries.get(j).getDocumentId());
                    uploadDocument.setImageBytes(entries.get(j).getImageBytes());
                    uploadDocument.setCategoryInfo(entries.get(j).getCategoryInfo());
                    uploadedDocs.add(uploadDocument);
                }
            }
        }


        // The request's state is the intent value stateCodeValue, while each batch held the
        // response's stateCode.
        uploadRequest = new UploadRequest();
        uploadRequest.setApplicationNo(applicationNo);
        uploadRequest.setState(stateCodeValue);
        uploadRequest.setPurposeCodes(joinPurposeCodes(purposeCodeList));
        uploadRequest.setKey("YOUR_J_KEY");
        uploadRequest.setSecurityKey("YOUR_J_SECURITY_KEY");
        uploadRequest.setPurposeName(purposeName);
        uploadRequest.setNonUploadedDocuments(nonUploadedDocs);
        uploadRequest.setUploadedDocuments(uploadedDocs);

        // Nothing to send: the button that the click handler disabled is enabled again so the user
        // can pick or check and retry.
        if (nonUploadedDocs.isEmpty() && uploadedDocs.isEmpty()) {
            if (submitButton != null) {
                submitButton.setEnabled(true);
                submitButton.setAlpha(1.0f);
            }
            progressDialog.dismiss();
            showErrorDialog("kindly Select the Document");
        } else {
            uploadDocuments(uploadRequest, progressDialog);
        }
    }

    /**
     * Shows the notice layout once when the screen opens. Its text view is looked up but left as
     * the layout defines it; OK only dismisses the dialog.
     */
    public void showNoticeDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.notice_diloge_box);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
        TextView text = (TextView) dialog.findViewById(R.id.text2);
        Button yes_btn = (Button) dialog.findViewById(R.id.ok);

        yes_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Handles both pickers: code 100 (the requestCode field) feeds the non-uploaded list and code
     * 101 the uploaded list. Both decode the image, re-encode it as PNG, Base64-encode it and
     * check the source file size before storing anything. The row positions read here were set by
     * the listener methods before the picker started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // When an Image is picked
        if (requestCode == this.requestCode && resultCode == RESULT_OK
                && null != data && null != data.getData()) {
            // Get the Image from data
            imageUri = data.getData();
            //get the filepath of the image using getPath method of FileUtils class
            imagePath = FileUtils.getPath(this, imageUri);
            Log.i("image_path", " File path : " + imagePath);

            try {
                // Decodes the whole image into memory from the content URI; a failure to read it
                // lands in the IOException catch, and nothing is stored.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                String encodedImage;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Compression code
                bitmap.compress(Bitmap.CompressFormat.PNG, 40,
                        byteArrayOutputStream);

                // PNG is lossless, so compress ignores the quality value 40, and the output can be
                // larger than the source file.
                byte[] byte_arr = byteArrayOutputStream.toByteArray();
                // Flag 0 is Base64.DEFAULT, which inserts line breaks into the encoded text.
                encodedImage = Base64.encodeToString(byte_arr, 0);
                // Only the last picked path is kept in the abc preferences; commit writes
                // synchronously.
                prefsEditor.putString("myFilePath", imagePath);
                prefsEditor.commit();

                // The size limit is checked on the picked file on disk, not on the encoded bytes
                // that will be sent. imagePath comes from FileUtils.getPath and must be non-null
                // to build the File.
                File file = new File(imagePath);
                String filePath = file.getName();
                // Errors inside this block are swallowed by the empty catch, so a failing step
                // silently ends the handling and the steps after it are skipped.
                try {
                    // Integer division to kilobytes: 205,823 bytes gives 200 and passes, while
                    // 205,824 bytes gives 201 and is rejected.
                    long filesize = (file.length()) / 1024;
                    String size = String.valueOf(filesize);
                    int ss = Integer.parseInt(size);
                    Log.e("File_size", String.valueOf(ss));
                    if (ss > 200) {
                        showErrorDialog("Uploded file Size is " + String.valueOf(ss) + "kb " + "\n" +
                                " Permissible maximum file Size is upto 199kb " + "\n" +
                                " Please reload the file with size less the than 199kb");
                    } else {
                        // The file name is keyed by the row position as a string, and the current
                        // subCategoryPosition is recorded for that row before the adapter is
                        // refreshed, so the row shows both.
                        nonUploadedFileNames.put(String.valueOf(selectedNonUploadedPosition), filePath);
                        subCategorySelections.put(selectedNonUploadedPosition,subCategoryPosition);
                        System.out.println("HASMAP VALUE IN ACTIVITY" + nonUploadedFileNames);
                        System.out.println("HASMAP VALUE IN ACTIVITY" + subCategorySelections);
                        nonUploadedAdapter.updateSelections(nonUploadedFileNames,subCategorySelections);
                        nonUploadedAdapter.notifyDataSetChanged();
                        // Stores the UTF-8 bytes of the Base64 text, so the batch holds ASCII
                        // Base64 characters rather than PNG bytes.
                        imageBytes = encodedImage.getBytes("UTF-8");
                        addNonUploadedSelection(selectedNonUploadedPosition, imageBytes, filePath);
                    }
                } catch (Exception ex) {

                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Same pipeline for the uploaded list. It differs only in the map and adapter it updates
        // and in calling addUploadedSelection.
        if (requestCode == 101 && resultCode == RESULT_OK
                && null != data && null != data.getData()) {
            // Get the Image from data
            imageUri = data.getData();
            //get the filepath of the image using getPath method of FileUtils class
            imagePath = FileUtils.getPath(this, imageUri);
            Log.i("image_path", " File path : " + imagePath);

            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                String encodedImage;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Compression code
                bitmap.compress(Bitmap.CompressFormat.PNG, 40,
                        byteArrayOutputStream);

                byte[] byte_arr = byteArrayOutputStream.toByteArray();
                encodedImage = Base64.encodeToString(byte_arr, 0);
                prefsEditor.putString("myFilePath", imagePath);
                prefsEditor.commit();

                File file = new File(imagePath);
                String filePath = file.getName();
                try {
                    long filesize = (file.length()) / 1024;
                    String size = String.valueOf(filesize);
                    int ss = Integer.parseInt(size);
                    Log.e("File_size", String.valueOf(ss));
                    if (ss > 200) {
                        showErrorDialog("Uploded file Size is " + String.valueOf(ss) + "kb " + "\n" +
                                " Permissible maximum file Size is upto 199kb " + "\n" +
                                " Please reload the file with size less the than 199kb");
                    } else {
                        // Only the file name is recorded here, because uploaded rows carry no sub
                        // category index.
                        uploadedFileNames.put(String.valueOf(selectedUploadedPosition), filePath);
                        System.out.println("HASMAP VALUE IN ACTIVITY" + uploadedFileNames);
                        uploadedAdapter.updateFileNames(uploadedFileNames);
                        uploadedAdapter.notifyDataSetChanged();
                        imageBytes = encodedImage.getBytes("UTF-8");
                        addUploadedSelection(selectedUploadedPosition, imageBytes, filePath);
                    }
                } catch (Exception ex) {

                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds views, creates the empty selection lists and preferences, then shows the notice dialog
     * and, if connected, starts the fetch. The fetch can start before the permission request
     * below, because permissions are checked again before each picker opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dms);
        nonUploadedListView = (ListView) findViewById(R.id.dms_recyclerview);
        uploadedListView = (ListView) findViewById(R.id.dms_uploaded_list);
        listContainer = (LinearLayout) findViewById(R.id.linearlayout);
        submitButton = (Button) findViewById(R.id.submit);
        purposeTextView = (TextView) findViewById(R.id.purpose_text);

        nonUploadedSelections = new ArrayList<>();
        uploadedSelections = new ArrayList<>();

        selectedNonUploadedNames = new ArrayList<>();
        selectedUploadedNames = new ArrayList<>();
        // The preferences file receives only the last picked image path.
        prefs = getApplicationContext().getSharedPreferences("abc", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        networkChecker = new ConnectionChecker(DMSActivity.this);
        progressBar = (ProgressBar) findViewById(R.id.mprogressBar);
        applicationNoView=(TextView)findViewById(R.id.application_no);
        registrationNoView=(TextView)findViewById(R.id.registartion_no);
        uploadedDocumentView=(TextView)findViewById(R.id.uploaded_document_view);
        // Animates the progress value from 0 to 100 over 15 s, slowing near the end. It changes
        // only the bar's fill and does not follow the fetch.
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
        animator.setDuration(15000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("DMS Document Upload");
        uploadedDocumentView.setVisibility(View.INVISIBLE);
        showNoticeDialog();

        if (getIntent() != null) {
            purcdsCode = getIntent().getStringExtra("purcds_name");
            stateCodeValue = getIntent().getStringExtra("state_code");
            applicationNo = getIntent().getStringExtra("applNo");
            registrationNo = getIntent().getStringExtra("regd_no");
            stateValue = getIntent().getStringExtra("state_value");
            purposeLabel = getIntent().getStringExtra("purcds");
            // The purpose code list must be present, because joinPurposeCodes reads its size; with
            // no codes the joined value is null and the URL carries the text null.
            purposeCodeList = getIntent().getIntegerArrayListExtra("purpose_code_list");

            purposeCodeString = joinPurposeCodes(purposeCodeList);
            applicationNoView.setText(applicationNo);
            registrationNoView.setText(registrationNo);
            if(networkChecker.isConnected()){
                fetchDocumentList(purposeCodeString);
            }else {
                // Without a connection the screen shows a message and closes when OK is tapped.
                showMessageAndFinish("Please Check Your Internet Connection!");
            }


        }


        // Asks for any missing permissions up front; the answer matters only when a picker is
        // requested later.
        checkPermissions();

        // Disables and dims the button before submitting so repeated taps are ignored; the
        // empty-selection path and the upload's response and error paths turn it back on.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(networkChecker.isConnected()) {
                    if (submitButton != null) {
                        submitButton.setEnabled(false);
                        submitButton.setAlpha(0.4f);
                    }
                    // The button was disabled just above, so this check passes and the submit runs
                    // once per tap on an enabled button.
                    if (!submitButton.isEnabled()) {
                        submitDocuments();
                    }
                }else {
                    // Losing the connection at submit time closes the screen, dropping all pending
                    // selections.
                    showMessageAndFinish("Please Check Your Internet Connection!");
                }
            }
        });
    }

    /**
     * The toolbar's up arrow, enabled in onCreate, simply finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handles request code 7 from checkPermissions. The map starts with all three marked granted,
     * so permissions left out of this request because they were already held count as granted; the
     * system's results then overwrite their entries. An empty grantResults array, as when the
     * request is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("in fragment on request", "Permission callback called-------");
        switch (requestCode) {
            case 7: {

                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with the three permissions
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    // Check for all three permissions
                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("in fragment on request", "CAMERA & WRITE_EXTERNAL_STORAGE READ_EXTERNAL_STORAGE permission granted");

                    } else {
                        Log.d("in fragment on request", "Some permissions are not granted ask again ");
                        // a rationale can still be shown: explain the usage and ask again
                        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(DMSActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(DMSActivity.this, Manifest.permission.CAMERA) || android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(DMSActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                            // Choosing OK re-runs checkPermissions, which asks again only for
                            // those still missing; Cancel does nothing.
                            showConfirmDialog("Camera and Storage Permission required for this app", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            checkPermissions();
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            });
                        }
                        // no rationale can be shown any more: the user has to enable the permissions in the settings
                        else {
                            Toast.makeText(DMSActivity.this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the shared queue only if it was created, so a screen that never made a request
        // builds no queue here.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
