/*
 * Lets the user pick phone contacts that have a mobile number and hands the chosen ones to
 * PromoSingleton as free invites. onCreate sets up the full-screen layout, caps the selection at
 * the smaller of two PromoSingleton limits and starts a loader. onLoadFinished turns the phone
 * rows into Contact objects, builds ListViewAdapter, and only then wires the search box and send
 * button through initUiData. Row taps go through the adapter's setSelectedItem, which stores each
 * check by the contact's index in the unfiltered list. The count label is refreshed after every
 * tap, and sending trims numbers to ten digits, drops short or missing ones and closes the screen.
 */
package com.dalsavia.games.Promotion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class PromoContactsActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    ListView lv;
    EditText searchText;
    /**
     * Largest number of rows that may be checked at once; set in onCreate from PromoSingleton and
     * read by setSelectedItem.
     */
    int maxSelection;
    /**
     * Bound to the sendSMSBtn view, so the send button itself shows the invite count.
     */
    TextView txtCount;
    /**
     * Format for the count label; a count of 3 gives Invite(3).
     */
    String inviteFormat = "Invite(%s)";
    /**
     * Null until the first load finishes, which is why setUpdatedCount checks it.
     */
    private ListViewAdapter mListBuilder;
    /**
     * Assigned by the ListViewAdapter constructor and used by its getView to inflate rows.
     */
    private LayoutInflater mInflator;
    /**
     * Id passed to initLoader; the loader manager routes the callbacks for this id to this
     * activity.
     */
    private int LOADER_ID = 1000;
    Button backBtn;
    /**
     * Looks a resource up by type and name in this app's package, so layouts and views are found
     * without the generated R class; Resources.getIdentifier returns 0 when no resource has that
     * name.
     */
    public int getResourceIdByName(String className, String name) { 
        String packageName = getPackageName();
        Resources res = getResources();
        return res.getIdentifier(name, className, packageName);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		/*Full screen*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(	WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getResourceIdByName("layout", "promo_contacts"));
        
        lv = (ListView) findViewById(getResourceIdByName("id", "contactsListview"));
        lv.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        lv.setEmptyView(findViewById(getResourceIdByName("id", "emptyView")));
        searchText = (EditText) findViewById(getResourceIdByName("id", "searchContact"));
        txtCount = (TextView) findViewById(getResourceIdByName("id", "sendSMSBtn"));
        // Starting at zero hides the label until something is checked.
        updateCount(0);
        backBtn = (Button) findViewById(getResourceIdByName("id", "backBtn"));
        backBtn.setOnClickListener(this);
        // The cap is the smaller of the recipient limit and the remaining free SMS: for limits 10
        // and 3 it becomes 3, and when no free SMS remain every new check is refused.
        if (PromoSingleton.getInstance().getMaxReciepent() < PromoSingleton.getInstance().getMaxFreeSMS()) {
            maxSelection = PromoSingleton.getInstance().getMaxReciepent();
        } else {
            maxSelection = PromoSingleton.getInstance().getMaxFreeSMS();
        }
        // Loading runs off the main thread; onCreateLoader and then onLoadFinished follow, and the
        // adapter, search filter and send button listener exist only after that.
        getSupportLoaderManager().initLoader(LOADER_ID, null, this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // position indexes the currently filtered rows; setSelectedItem maps it back to the
            // full list before toggling.
            public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
                Log.v("testing here......", position + "");
                ListViewAdapter adapter = (ListViewAdapter) parentView.getAdapter();
                adapter.setSelectedItem(position);
                setUpdatedCount();
                Log.v("testing after here......", position + "");
            }
        });

    }

    /**
     * Recounts the checked rows and refreshes the label; before the first load there is no
     * adapter, so the count shown is 0.
     */
    void setUpdatedCount() {
        int tempcount = 0;
        if (mListBuilder != null)
            tempcount = mListBuilder.getSelectedItemsCount().intValue();
        updateCount(tempcount);
    }


    @SuppressLint("DefaultLocale")
    void initUiData() {
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Reads the whole field rather than the change, and each keystroke refilters from
                // the full list.
                String text = searchText.getText().toString().toLowerCase();
                mListBuilder.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(getResourceIdByName("id", "sendSMSBtn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked contacts come back in load order, which is sorted by display name.
                ArrayList<Contact> selContact = mListBuilder.getCheckedItems();
                ArrayList<Contact> unsuccessfullContact = new ArrayList<Contact>();
                if (selContact != null && selContact.size() > 0) {
                    for (Contact co : selContact) {
                        String number = co.getNumber();
                        if (number != null) {
                            // Numbers longer than 10 characters are reduced to their last 10
                            // digits after dashes are removed. For example "+91-98765-43210"
                            // becomes "+919876543210" and then "9876543210". A number with
                            // fewer than 10 left is not sent.
                            if (number.length() > 10) {
	                        	number = number.replace("-", "");
                                number = number.substring(Math.max(0, number.length() - 10));
                                co.setNumber(number);

                            }
                            if (number.length() < 10)
                                unsuccessfullContact.add(co);
                        } else
                            unsuccessfullContact.add(co);
                        Log.d("PromoSelected", "name:" + co.getName() + " Number:" + co.getNumber());
                    }
                    // Removal runs after the loop because removing inside a for-each over
                    // selContact would throw ConcurrentModificationException; remove drops the
                    // first element equal by Contact.equals.
                    for (Contact co : unsuccessfullContact) {
                        selContact.remove(co);
                    }
                    // Every number passed on here has exactly ten characters: shorter ones were
                    // never trimmed and are dropped, and longer ones were cut to at most ten.
                    PromoSingleton.getInstance().sendFreeInvites(selContact);
                }
                // The screen closes whether or not anything was sent.
                finish();
            }
        });
    }

    // INTERNAL CLASS
    @SuppressLint("DefaultLocale")
    private class ListViewAdapter extends BaseAdapter {
        /**
         * Rows currently shown; rebuilt by filter.
         */
        List<Contact> buddies = new ArrayList<Contact>();
        /**
         * The full loaded list; its indexes are the keys of mSparseBooleanArray.
         */
        List<Contact> originBuddies;
        Context context;
        protected int globalInc;
        /**
         * Maps full-list index to checked state; missing keys read as false, and clearing stores
         * false instead of removing the key.
         */
        SparseBooleanArray mSparseBooleanArray;

        public ListViewAdapter(Context context, List<Contact> data) {
            buddies.addAll(data);
            this.originBuddies = data;

            this.context = context;
            globalInc = 0;

            this.mSparseBooleanArray = new SparseBooleanArray();
            mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        /**
         * Case-insensitive prefix match on the name: al keeps Alice but not Sally, and empty text
         * restores every contact.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase();
            buddies.clear();
            if (charText.length() == 0) {
                buddies.addAll(originBuddies);
            } else {
                for (Contact pb : originBuddies) {
                    if (pb.getName().toLowerCase().startsWith(charText)) {
                        buddies.add(pb);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Only the rows visible under the current filter change state.
         */
        void selectAllRows() {
            for (Contact pb : buddies) {
                mSparseBooleanArray.put(originBuddies.indexOf(pb), true);
            }
            notifyDataSetChanged();
        }

        void clearAllRows() {
            for (Contact pb : buddies) {
                mSparseBooleanArray.put(originBuddies.indexOf(pb), false);
            }
            notifyDataSetChanged();
        }

        /**
         * Walks the full list in order, so checks on rows hidden by the filter are still returned.
         */
        public ArrayList<Contact> getCheckedItems() {
            ArrayList<Contact> mTempArry = new ArrayList<Contact>();

            for (int i = 0; i < originBuddies.size(); i++) {
                if (mSparseBooleanArray.get(i)) {
                    mTempArry.add(originBuddies.get(i));
                }
            }

            return mTempArry;
        }


        /**
         * Counts true values rather than using size(), because cleared rows stay in the array as
         * false.
         */
        Integer getSelectedItemsCount() {
            Integer cnt = 0;
            for (int i = 0; i < mSparseBooleanArray.size(); i++) {
                if (mSparseBooleanArray.valueAt(i))
                    cnt++;
            }
            return cnt;
        }

        public List<Contact> getLstChalleges() {
            return buddies;
        }

        /**
         * Unchecking is always allowed, but a new check is refused with a toast once maxSelection
         * rows are checked. With maxSelection 3 and three rows checked, tapping a fourth row shows
         * the limit message, while tapping a checked one unchecks it.
         */
        public void setSelectedItem(int position) {

            Contact temp = buddies.get(position);
            // indexOf uses Contact.equals, so two contacts with the same id, name and number share
            // one index and one check state.
            boolean checked = mSparseBooleanArray.get(originBuddies.indexOf(temp));
            if (!checked && getSelectedItemsCount() >= PromoContactsActivity.this.maxSelection) {
                String msg = "";
                if (PromoContactsActivity.this.maxSelection > 0)
                    msg = "Please select maximum " + PromoContactsActivity.this.maxSelection + " contacts.";
                else
                    msg = "All the free SMS are consumed for this user.";

                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                return;
            }

            Log.v("checked", position + "....." + checked);
            mSparseBooleanArray.put(originBuddies.indexOf(temp), checked ? false : true);

            // Redraws the rows so each CheckBox reflects the stored state.
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return buddies.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewHolder holder;
            View row = convertView;
            if (row == null) {
                row = mInflator.inflate(
                        getResourceIdByName("layout", "promo_contacts_row"), parent, false);
                holder = new ListViewHolder(row);
                row.setTag(holder);
            } else
                holder = (ListViewHolder) row.getTag();

            Contact gc = buddies.get(position);
            holder.text.setText(gc.getName());
            holder.number.setText(gc.getNumber());
            int indexmain = originBuddies.indexOf(gc);
            holder.check.setTag(indexmain);


            boolean checked = mSparseBooleanArray.get((indexmain));
            holder.check.setChecked(checked);

            return row;
        }

        /**
         * Caches the three child views of a row, so the lookups by name run once per inflated row.
         */
        class ListViewHolder {
            private TextView text = null;
            private TextView number = null;
            private CheckBox check = null;

            ListViewHolder(View row) {
                text = (TextView) row.findViewById(getResourceIdByName("id", "contact_name"));

                number = (TextView) row.findViewById(getResourceIdByName("id", "contact_number"));

                check = (CheckBox) row.findViewById(getResourceIdByName("id", "contact_select"));

            }
        }

    }
    //END INTERNAL CLASS

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d("TAG", "onCreateLoader...");
        // Each result row is one phone number, so a contact with several numbers appears once per
        // number, sorted by display name.
        Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone._ID, Phone.NUMBER};
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
        // The loader is given the application context, not the activity.
        return new CursorLoader(getApplicationContext(),
                contactUri, projection, null, null, sortOrder);
    }

    /**
     * Runs on the main thread with the finished cursor; it builds the whole list first and only
     * then creates the adapter and calls initUiData.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        Log.d("TAG", "onLoadFinished...ARG1= " + c);
        List<Contact> contactList = new ArrayList<Contact>();


        // For each row, the same Phone row is re-queried by _ID to read its TYPE. Only a mobile
        // number (TYPE_MOBILE) adds the contact, after whitespace is stripped.
        while (c.moveToNext()) {
            // A failure on one row is logged and skips only that contact.
            try {
                Contact contact = new Contact();
                contact.setId(c.getString(c
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)));
                contact.setName(c.getString(c
                        .getColumnIndex(Phone.DISPLAY_NAME)));

                Cursor pCur = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone._ID + " = "
                                + contact.getId(), null, null);
                while (pCur.moveToNext()) {
                    int phoneType = pCur.getInt(pCur.getColumnIndex(Phone.TYPE));
                    // only the first mobile number is used
                    if (phoneType == Phone.TYPE_MOBILE) {
                        String contactNumber = (pCur
                                .getString(pCur
                                        .getColumnIndex(Phone.NUMBER)));
                        if (contactNumber != null) {
                            contactNumber = contactNumber.replaceAll("\\s", "");
                            contact.setNumber(contactNumber);
                            contactList.add(contact);
                        }
                        break;
                    }

                }
                // Closed after each row, so no extra cursor stays open per phone number.
                pCur.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // the loader owns the cursor and hands it over again when the screen is recreated
        c.moveToPosition(-1);

        // The adapter keeps contactList itself as its full list, while its shown rows start as a
        // copy.
        mListBuilder = new ListViewAdapter(this.getApplicationContext(), contactList);


        lv.setAdapter(mListBuilder);
        initUiData();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    /**
     * Contact is an inner class, so equality also requires the same outer activity.
     */
    class Contact {
        String id = null;
        String name = null;
        String number = null;

        String getId() {
            return id;
        }

        void setId(String id) {
            this.id = id;
        }

        String getName() {
            return name;
        }

        void setName(String name) {
            this.name = name;
        }

        String getNumber() {
            return number;
        }

        void setNumber(String number) {
            this.number = number;
        }

        /**
         * Built from the same fields that equals compares, so equal contacts get equal hashes.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            result = prime * result
                    + ((number == null) ? 0 : number.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Contact other = (Contact) obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (id == null) {
                if (other.id != null)
                    return false;
            } else if (!id.equals(other.id))
                return false;
            if (name == null) {
                if (other.name != null)
                    return false;
            } else if (!name.equals(other.name))
                return false;
            if (number == null) {
                if (other.number != null)
                    return false;
            } else if (!number.equals(other.number))
                return false;
            return true;
        }

        private PromoContactsActivity getOuterType() {
            return PromoContactsActivity.this;
        }

    }

    /**
     * Hides the label at zero and shows it otherwise; 2 gives Invite(2).
     */
    void updateCount(Integer count) {
        if (txtCount != null) {
            txtCount.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
            txtCount.setText(String.format(inviteFormat, count.toString()));
        }

    }

    /**
     * This listener is set only on backBtn, and a click there closes the screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == getResourceIdByName("id", "backBtn"))
            finish();
    }

}
