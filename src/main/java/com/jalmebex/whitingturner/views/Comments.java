/*
 * Shows the comments stored for one case in a list and offers an action to add a new comment when
 * the launching intent allows it. The case id, the type flag and the add-comment flag come from
 * intent extras read in onCreate. onResume reloads the list from Comment.getCommentsForCaseWithId
 * each time the screen comes back to the front, so the list is rebuilt after returning from
 * NewComment.
 */
package com.jalmebex.whitingturner.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.adapters.ListCommentsAdapter;
import com.jalmebex.whitingturner.model.Comment;

import java.util.List;

public class Comments extends AppCompatActivity {
    private long id;
    private Bundle extras;
    private List<Comment> comments;
    private boolean reportType;
    private boolean add_comment;
    private ListCommentsAdapter mAdapter;
    private ListView commentList;
    private Menu optionsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        extras = getIntent().getExtras();

        if (extras != null) {
            // Each extra is read through toString and then parsed, so every key must be present.
            // The id must fit in an int even though the field is a long.
            id = Integer.parseInt(extras.get("app_case_id").toString());
            reportType = Boolean.parseBoolean(extras.get("app_type").toString());
            add_comment = Boolean.parseBoolean(extras.get("add_comment").toString());
            comments = Comment.getCommentsForCaseWithId(id);
            mAdapter = new ListCommentsAdapter(this.getApplicationContext(), comments);

            commentList = (ListView) this.findViewById(R.id.commentList);
            // The empty view takes the place of the list when the case has no comments.
            commentList.setEmptyView(findViewById(R.id.empty));
            commentList.setAdapter(mAdapter);
        }

    }

    public void refreshList(){
        // Builds a new adapter from a fresh query instead of updating the old one, so the rows
        // always reflect what is stored at resume time.
        commentList.setAdapter(null);
        comments = Comment.getCommentsForCaseWithId(id);
        mAdapter = new ListCommentsAdapter(this.getApplicationContext(), comments);
        commentList = (ListView) this.findViewById(R.id.commentList);
        commentList.setEmptyView(findViewById(R.id.empty));
        commentList.setAdapter(mAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_comments, menu);
        this.optionsMenu = menu;

        // The menu is built after onCreate, so add_comment already holds the extra's value here.
        this.disableMenuItems();

        return true;
    }

    private  void disableMenuItems(){

        // The new-comment action stays visible unless the intent passed false for add_comment.
        if(!this.add_comment){
            this.optionsMenu.findItem(R.id.action_new).setVisible(false);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        this.refreshList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {

            finish();

            return true;
        }

        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_new:
                // New comment
                Intent i = new Intent(this, NewComment.class);
                // Forwards the same case id, and passes the type flag under the key violation.
                i.putExtra("app_case_id", this.id);
                i.putExtra("violation", this.reportType);
                startActivity(i);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
