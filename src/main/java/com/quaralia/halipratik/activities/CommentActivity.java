/*
 * Screen where a logged-in user writes a comment and a phone number and sends both in one request
 * to the REST service. onCreate first restores the shared Common.user from the session when it is
 * not in memory, then binds the counter, the two edits and the close and send buttons. sendComment
 * checks both inputs, merges them into one string and posts it through Common.restService.comment.
 * On result 0 the screen closes; on any other outcome a message is shown and the send button,
 * disabled while the request runs, is enabled again.
 */
package com.quaralia.halipratik.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.interfaces.TextChangeListener;
import com.quaralia.halipratik.models.CommentResponse;
import com.quaralia.halipratik.models.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentActivity extends AppCompatActivity {
private Button closeBtn,sendBtn;
private TextView commentInputCountView;
private EditText commentEdit,phoneNumberEdit;
private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        sessionManager=new SessionManager(this);
        getSupportActionBar().setTitle("Yorum");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Common.user is static state shared by all screens and can be empty after the process was
        // recreated, so it is rebuilt from the JSON stored in the session under "user".
        if(Common.user==null){
            String userString = sessionManager.GetValue("user");
            Common.user=Common.gson.fromJson(userString, User.class);
        }

        // Views and listeners are only bound inside this branch. With no userid the fields stay
        // null, which is why sendComment checks the edits for null.
        if(Common.user.userid!=null && !Common.user.userid.equals("")){
            commentInputCountView = findViewById(R.id.commentInputCountView);
            commentEdit = findViewById(R.id.commentEdit);
            // Keeps a live length counter under the comment field; for example, 37 characters show
            // as "37/200".
            commentEdit.addTextChangedListener(new TextChangeListener() {
                @Override
                public void textChanged() {
                    if (commentInputCountView != null)
                        commentInputCountView.setText(commentEdit.getText().length() + "/200");
                }
            });
            phoneNumberEdit=findViewById(R.id.phoneNumberEdit);
            closeBtn=findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close behaves like the back key and leaves the screen without sending.
                    onBackPressed();
                }
            });
            sendBtn=findViewById(R.id.sendBtn);
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendComment();
                }
            });

}}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow is treated as back, and the item is still passed on to the
        // superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * The button is disabled first so repeated taps cannot start a second request, and each early
     * return below enables it again.
     */
    private void sendComment(){
        sendBtn.setEnabled(false);

        // Both edits stay null when onCreate did not bind the views, so nothing is sent in that
        // case.
        if(commentEdit==null || phoneNumberEdit==null){
            sendBtn.setEnabled(true);
            return;
        }
        String comment = commentEdit.getText().toString();
        if (comment == null || comment.equals("")) {
            sendBtn.setEnabled(true);
            return;
        }
        String gsmNumber = phoneNumberEdit.getText().toString();
        if (gsmNumber == null || gsmNumber.equals("")) {
            sendBtn.setEnabled(true);
            return;
        }

        // Comment and number travel in one field joined by a semicolon; for example "Hello" and
        // "123" become "Hello;123".
        comment = comment + ";" + gsmNumber;

        // The userid is checked again here because Common.user is shared and may have changed
        // since onCreate. Without a usable userid no request is made and errorGoLogin handles the
        // case.
        if(Common.user!=null && Common.user.userid!=null && !Common.user.userid.equals("")){
            Common.restService.comment("2",Common.user.userid, comment).enqueue(new Callback<CommentResponse>() {
                @Override
                public void onResponse(Call<CommentResponse> call, Response<CommentResponse> response) {
                    if (response.body() != null) {
                        // A result of 0 counts as success: the server message is shown and the
                        // screen is left. Any other result shows the server message and lets the
                        // user try again.
                        if (response.body().result == 0) {
                            Toast.makeText(CommentActivity.this, response.body().message, Toast.LENGTH_SHORT).show();
                            onBackPressed();
                            finish();
                        } else {
                            Toast.makeText(CommentActivity.this, response.body().message, Toast.LENGTH_SHORT).show();
                            if(sendBtn!=null)
                                sendBtn.setEnabled(true);
                        }
                    } else {
                        // Retrofit gives a null body for an unsuccessful HTTP response, which is
                        // reported with the generic service error text.
                        Toast.makeText(CommentActivity.this, R.string.service_error_message, Toast.LENGTH_SHORT).show();
                        if(sendBtn!=null)
                            sendBtn.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(Call<CommentResponse> call, Throwable t) {
                    // A network or parsing failure shows its message only when the throwable has
                    // one; the button is enabled again either way.
                    if (t.getMessage() != null) {
                        Functions.showErrorMessage(CommentActivity.this, t.getMessage());
                    }
                    if(sendBtn!=null)
                        sendBtn.setEnabled(true);
                }
            });
        }else{
            Functions.errorGoLogin(this);
        }

    }
}
