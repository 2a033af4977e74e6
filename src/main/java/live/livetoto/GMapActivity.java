/*
 * Displays a Google map centred on TotoData.location and places markers for locations returned by
 * the outlet request. onCreate finds the map fragment and asks for the map asynchronously.
 * onMapReady stores the map, turns on the my-location layer if coarse location is already granted,
 * moves the camera and starts the outlet request. addMarkers parses that JSON text and adds one
 * marker per location entry to the stored map, so it depends on onMapReady having run first.
 */
package live.livetoto;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONObject;

public class GMapActivity extends Activity implements OnMapReadyCallback {

    public MapFragment mapFragment;
    public GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gmap_activity);
        getWindow().setNavigationBarContrastEnforced(false);
        TotoData.gMapActivity = this;

        Context context = TotoData.context;

        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady, not as a return value.
        mapFragment.getMapAsync(this);
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        if (map == null) {
            Toast.makeText(getApplicationContext(), "Unable to create map, Google Map services not supported.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only checks the permission; nothing here asks the user for it.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if( result== PackageManager.PERMISSION_GRANTED){
            map.setMyLocationEnabled(true);
        }


        // Reads TotoData.location directly, so it must already be set when the map becomes ready.
        LatLng loc = new LatLng(TotoData.location.getLatitude(), TotoData.location.getLongitude());

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 15));

        // The outlet request starts once the map exists, since addMarkers needs it.
        new RequestTask(8).execute(TotoData.outletUrl);
    }
    public void addMarkers(String result){
        try{
            JSONObject jObj = new JSONObject(result);
            // Expects {"result":{"location":[...]}}; any other shape adds no markers.
            if(jObj.optJSONObject("result") != null && jObj.getJSONObject("result").optJSONArray("location") != null) {
                JSONArray jArray = jObj.getJSONObject("result").getJSONArray("location");
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject o = jArray.getJSONObject(i);
                        String lotShopCode = TotoData.getJsonString(o, "comp");
                        String lotShopAddress = TotoData.getJsonString(o, "add");
                        String longitude = TotoData.getJsonString(o, "longitude");
                        String latitude = TotoData.getJsonString(o, "latitude");
                        String branch = TotoData.getJsonString(o, "branch");
                        float hue = 0;

                        // Hue 0 is the default marker colour, and branch "2" switches it to hue
                        // 270.
                        if (branch.equals("2")) {
                            hue = 270;
                        }

                        // Double.valueOf throws on a missing or malformed coordinate, and the
                        // catch then skips all remaining entries.
                        LatLng loc = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
                        map.addMarker(new MarkerOptions().title(lotShopCode).snippet(lotShopAddress).position(loc).icon(BitmapDescriptorFactory.defaultMarker(hue)));

                    }
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
