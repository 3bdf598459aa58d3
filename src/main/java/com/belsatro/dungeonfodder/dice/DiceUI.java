package com.belsatro.dungeonfodder.dice;

import android.database.DataSetObserver;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belsatro.dungeonfodder.MainActivity;
import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.Utils;
import com.belsatro.dungeonfodder.data.holders.AttackInformation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Contains the UI for the dice rollzor
 *
 */
public class DiceUI 
{
	/**
	 * Log tag for the JavaScript commands sent to the dice page and the results it returns.
	 */
	private static final String TAG = "diceroller";
	
	//The activity hosting the dice roller views
	private MainActivity mainActivity;
	
	//======Dice roller UI items======
	private LinearLayout layoutRoller;
	private TextView textViewTitle;
	private TextView textViewHitTotal;
	private TextView textViewDamageTotal;
	private TextView textViewHitTotalLabel;
	private TextView textViewDamageTotalLabel;
	private LinearLayout layoutDamageTotal;
	private ImageView imageViewCrit1;
	private ImageView imageViewCrit2;
	private ListView listViewResults;
	private ArrayAdapter<String> adapter;
	/**
	 * Backing list of the adapter. Every change is followed by notifyDataSetChanged so the list
	 * redraws and scrolls to the newest line.
	 */
	private List<String> listResults = new ArrayList<String>();
	
	//WEBVIEW
	private LinearLayout layoutWebViewHolder; //Used so can shift position of webview
	private WebView webView;
	private Button buttonClose;
	private Button buttonReroll;
	
	private RollCallback rollCallback;
	
    public DiceUI(MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
        
        layoutRoller = (LinearLayout) mainActivity.findViewById( R.id.layout_roller);
        textViewTitle = (TextView) mainActivity.findViewById( R.id.textview_title);
        textViewHitTotal = (TextView) mainActivity.findViewById( R.id.textview_hit_total);
        textViewDamageTotal = (TextView) mainActivity.findViewById( R.id.textview_damage_total);
        textViewHitTotalLabel = (TextView) mainActivity.findViewById( R.id.textview_hit_total_label);
        textViewDamageTotalLabel = (TextView) mainActivity.findViewById( R.id.textview_damage_total_label);
        layoutDamageTotal = (LinearLayout) mainActivity.findViewById( R.id.layout_damage_total);
        imageViewCrit1 = (ImageView) layoutRoller.findViewById( R.id.imageview_crit1);
        imageViewCrit2 = (ImageView) layoutRoller.findViewById( R.id.imageview_crit2);
        listViewResults = (ListView) mainActivity.findViewById( R.id.listview_results);
        
        //Create an adapter for this
        adapter = new ArrayAdapter<String>(mainActivity, R.layout.listview_item_small, listResults);
        
        //When changes in adapter set to last item
        DataSetObserver dso = new DataSetObserver()
        {
            @Override
            public void onChanged()
            {
                super.onChanged();
                // Keeps the newest message in view after each change.
                listViewResults.setSelection(adapter.getCount() -1);
            };
        };
        adapter.registerDataSetObserver(dso);
        
        listViewResults.setAdapter(adapter);
        
        
        //WEBVIEW
        layoutWebViewHolder = (LinearLayout) mainActivity.findViewById( R.id.layout_webview_holder);
        webView = (WebView) mainActivity.findViewById( R.id.webview_roller);
        // The dice page is driven through javascript: URLs (createRoll, clear) and reports back
        // through the bridge, so JavaScript must be on.
        webView.getSettings().setJavaScriptEnabled( true);
        webView.setWebChromeClient( new WebChromeClient());
        webView.getSettings().setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 8_3 like Mac OS X) AppleWebKit/600.14 (KHTML, like Gecko) Mobile/12F70");
        webView.setBackgroundColor(0xFFFFFF);
        
        //Set size of webview
        Display display = mainActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        //Work out width available
        float density  = mainActivity.getResources().getDisplayMetrics().density;
        // Screen size in dp. 1080 x 1920 px at density 3 is 360 x 640 dp, giving a die box of 324
        // x 256 dp.
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth  = outMetrics.widthPixels / density;

        //Needn't to be too accurate Math.round will take care of it
        int dieBoxWidthDP = Math.round(dpWidth * 0.9f);
        int dieBoxHeightDP = Math.round(dpHeight * 0.4f);
        webView.setLayoutParams(new LinearLayout.LayoutParams( Utils.getPxFromDP(mainActivity, dieBoxWidthDP),  Utils.getPxFromDP(mainActivity, dieBoxHeightDP)));
        
        //Also set the size of the box the webview is in
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams( Utils.getPxFromDP(mainActivity, dieBoxWidthDP + 5),  Utils.getPxFromDP(mainActivity, dieBoxHeightDP + 5));
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        layoutWebViewHolder.setLayoutParams( llp);
        
        //Now we can tell it the size of the dieBox (so it can set the camera position)
        webView.addJavascriptInterface(new JavaScriptInterface(), "Interface");
        // Width and height reach the page in dp as query parameters, such as
        // index.html?width=324&height=256.
        webView.loadUrl("file:///android_asset/index.html?width=" +  dieBoxWidthDP + "&height=" +  dieBoxHeightDP);
        
        buttonClose =  (Button) mainActivity.findViewById( R.id.button_close_rolling);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Clear the dice and hide the roller
                webView.loadUrl("javascript:clear()");
                // Hiding the roller also makes callFromJS ignore any results still arriving.
                layoutRoller.setVisibility(View.INVISIBLE);
            }
        });
        
        //Hide the roller if necessary
        layoutRoller.setVisibility(View.INVISIBLE);
        
        //Reroll button
        buttonReroll = (Button) mainActivity.findViewById( R.id.button_reroll);
        buttonReroll.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                //Disable the button until re-enabled by results of attack
                mainActivity.diceRoller.reroll();
            }
        });
        
        // Stays disabled until a roll has completed and there is something to replay.
        setRerollButtonEnabled(false);
        
        
    }//END constructor

    public void clear()
    {
        //Clear the dice
        webView.loadUrl("javascript:clear()");
    }//END clear
    
    public void showHideDiceTray(boolean show)
    {
        if (show)
        {
            layoutWebViewHolder.setVisibility(View.VISIBLE);
        }
        else 
        {
            // GONE collapses the dice area's space, while the title, totals and results list still
            // show. This is how noDice rolls are displayed.
            layoutWebViewHolder.setVisibility(View.GONE);
        }
    }//END showHideDiceTray
	
	void initialiseAttack(AttackInformation attack, int advantageState)
	{
		//Disable re-roll button until re-enabled by results of attack
		setRerollButtonEnabled(false);
		
		//Empty previous rolls messages
        textViewHitTotal.setText(null);
        textViewDamageTotal.setText(null);
        
        // Colors are reset because criticalHit and criticalMiss recolor these views.
        textViewHitTotal.setTextColor(mainActivity.getResources().getColor( R.color.white));
        textViewDamageTotal.setTextColor(mainActivity.getResources().getColor( R.color.white));

        imageViewCrit1.setVisibility(View.INVISIBLE);
        imageViewCrit2.setVisibility(View.INVISIBLE);
		
		layoutRoller.setVisibility(View.VISIBLE);
		// Clears the previous roll's messages. Callers add their own messages only after this.
		listResults.clear();
        
		//Add first line. This really ought to be shown anyway as in popup to show what has been rolled
		listResults.add(attack.fullText);
		String title = attack.name;
        
        //Add next line depending on whether advantage etc
        if (advantageState == 1)
        {
            listResults.add("Advantage");
        }
        else if (advantageState == 2)
        {
            listResults.add("Disadvantage");
        }
            
		textViewTitle.setText(title);  
		
		// D20 rolls hide the damage views, so attacks must show them again.
		textViewDamageTotal.setVisibility(View.VISIBLE);
		textViewDamageTotalLabel.setVisibility(View.VISIBLE);
		layoutDamageTotal.setVisibility(View.VISIBLE);
		
		textViewHitTotalLabel.setText("TO HIT");
		
		adapter.notifyDataSetChanged();
	}//END initialiseAttack
	
	public void addMessage(String message)
	{
	    listResults.add(message);
	    adapter.notifyDataSetChanged();
	}//END addMessage
	
	void initialiseD20Roll(String title, int bonus, int customBonus, int advantageState)
	{
	    //Disable re-roll button until re-enabled by results of attack
        setRerollButtonEnabled(false);
	    
	    textViewHitTotal.setText(null);
	    textViewDamageTotal.setText(null);
	    
	    textViewHitTotal.setTextColor(mainActivity.getResources().getColor( R.color.white));
	    imageViewCrit1.setVisibility(View.INVISIBLE);
	    imageViewCrit2.setVisibility(View.INVISIBLE);
	    
	    layoutRoller.setVisibility(View.VISIBLE);
        listResults.clear();
        
        textViewTitle.setText(title);  
        
        textViewDamageTotal.setVisibility(View.GONE);
        textViewDamageTotalLabel.setVisibility(View.GONE);
        layoutDamageTotal.setVisibility(View.GONE);
        
        textViewHitTotalLabel.setText("Roll Total");
        
        //Add next line depending on whether advantage etc
        if (advantageState == 1)
        {
            listResults.add("Advantage");
        }
        else if (advantageState == 2)
        {
            listResults.add("Disadvantage");
        }
        //TODO add localisation
        listResults.add("Bonus " + Utils.getSymbolAndAmount(bonus));
        
        // The bonus line is always shown, even at zero; the custom bonus only when nonzero.
        if (customBonus != 0)
        {
            listResults.add("Custom Bonus " + Utils.getSymbolAndAmount(customBonus));
        }
        
        adapter.notifyDataSetChanged();
	}//END initialiseD20Roll
	
    public void setRerollButtonEnabled(boolean enabled)
    {
        if (enabled)
        {
            buttonReroll.setEnabled( true);
        }
        else
        {
            buttonReroll.setEnabled( false);
        }
    }//END setRerollButtonEnabled
	
	/**
	 * Replaces any earlier callback, so only the most recent roll receives the next results from
	 * the page. rolls is the dice command, such as "1d20+1d20". Colors go as JSON arrays inside
	 * single-quoted JavaScript strings, and noSound as a true or false literal.
	 */
	void createRoll(RollCallback rollCallback, String rolls, List<String> diceColors, List<String> labelColors)
	{
	    //Register callback
	    this.rollCallback = rollCallback;
	    
	    boolean noSound = mainActivity.dataControl.typeFlags.noSound;

        Gson gson = new GsonBuilder().create();
        
        String javaScript = "javascript:createRoll('"+ rolls + "', '" + gson.toJson(diceColors)+ "', '" + gson.toJson(labelColors) + "'," + noSound + ")";
        Log.w(TAG, javaScript);
        
        webView.loadUrl(javaScript);
	}//END createRoll
	
    /**
     * After attack sets the text for the hit total and damage
     * 
     */
    public void updateHitAndDamage(int  total,  int totalDamage,  List<String> listDamageResults)
    {
        // Totals replace earlier text, while damage lines are appended after the messages already
        // listed.
        textViewHitTotal.setText( Integer.toString( total));
        textViewDamageTotal.setText( Integer.toString( totalDamage));
        
        //Add the damage results to the list
        for (String damageResult : listDamageResults)
        {
            listResults.add( damageResult);
        }
        adapter.notifyDataSetChanged();
    }//END updateHitAndDamage
	
	public void criticalHit()
	{
        imageViewCrit1.setVisibility(View.VISIBLE);
        imageViewCrit2.setVisibility(View.VISIBLE);
        textViewHitTotal.setTextColor(mainActivity.getResources().getColor( R.color.green));
        textViewDamageTotal.setTextColor(mainActivity.getResources().getColor( R.color.green));
	}//END criticalHit
	
    public void criticalMiss()
    {
        textViewHitTotal.setTextColor(mainActivity.getResources().getColor( R.color.red));
        textViewDamageTotal.setTextColor(mainActivity.getResources().getColor( R.color.red));
    }//END criticalMiss
    
    public void updateD20Roll(int total, String split)
    {
        textViewHitTotal.setText( Integer.toString( total));
        listResults.add(split);
        
        //Refresh the list view
        adapter.notifyDataSetChanged();
    }//END updateD20Roll
    
    //===========PRIVATE CLASSES===========
    private class JavaScriptInterface
    {
        /**
         * Required for the page to call this method. It runs on a WebView background thread, so
         * callbacks post UI work themselves.
         */
        @JavascriptInterface
        public void callFromJS(String functionName, String output)
        {
            Log.w(TAG, "CALL FROM JS SUCCESS:" + functionName +": " + output);
            
            //If layout is visible, then use output
            if (layoutRoller.getVisibility() == View.VISIBLE)
            {
                JSONArray jsonArray;
                int[] allRolls;
                
                try
                {
                    // output must be a JSON array of integers, so "[14,7]" becomes {14, 7}.
                    // Unparseable output is logged and no callback runs. functionName is only
                    // logged.
                    jsonArray = new JSONArray(output);
                    allRolls = new int[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        allRolls[i] = jsonArray.getInt(i);
                    }
                    
                    // rollCallback is null until createRoll has run.
                    if (rollCallback != null)
                    {
                        rollCallback.rollResults(allRolls);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                
            }//END check if able to accept output
        }//END callFromJS
    }
    
}//end Class
