/*
 * Holds game, realm, character and transaction settings in one object, with a static instance that
 * carries the game id, security key and two flags from one construction to the next. newInstance
 * must run first to seed that instance; the full constructor then copies those four values from it
 * and becomes the new instance. Realm, character and transaction fields belong to each object and
 * change only through the setters.
 */
package tw.com.beltetia.libraries;

import android.util.Log;

import java.util.Arrays;

public class Connection {

    /**
     * Set by newInstance and replaced by each full construction; the full constructor fails while
     * it is null.
     */
    private static Connection instance;
    private static final String TAG = Connection.class.getSimpleName();


    public String CP_TxID=""; ///商店單號
    public String Game_ID    = "YOUR_GAME_ID";
    public String Realm_ID   = "";
    public String Realm_Name = "";
    public String Character_ID   ="";
    public String Character_Name ="";
    public String CompanySecurityKey = "YOUR_COMPANY_SECURITY_KEY";
    public Boolean showDebugger = true;
    public Boolean isTestServer = true;


    /**
     * Leaves the defaults and does not touch instance; newInstance builds its seed object through
     * it.
     */
    public Connection(){}
    public Connection(String Game_ID ,String Realm_ID,String Realm_Name,String Character_ID,String Character_Name,String CompanySecurityKey,
                Boolean showDebugger,Boolean isTestServer){

        this.Game_ID           =  Game_ID;
        this.Realm_ID          =  Realm_ID;
        this.Realm_Name        =  Realm_Name;
        this.Character_ID      =  Character_ID;
        this.Character_Name    =  Character_Name;
        this.CompanySecurityKey=CompanySecurityKey;
        this.showDebugger      =showDebugger;
        this.isTestServer        =isTestServer;

        // Precondition: newInstance must have been called before this constructor.
        if( instance == null ){
            throw new RuntimeException("MyCard Custom Setting Error for not initial newInstance()");
        }

        // Seeded values win over the arguments: after newInstance("g1","k",false,true), new
        // Connection("g2",...,true,false) ends with Game_ID "g1", showDebugger false and
        // isTestServer true.
        this.Game_ID  		        = instance.Game_ID;
        this.CompanySecurityKey     = instance.CompanySecurityKey;
        this.showDebugger			= instance.showDebugger;
        this.isTestServer		    = instance.isTestServer;

        // Later constructions copy their four shared values from this object.
        instance = this;

        Log.d(TAG , "MYCARD RES:" + Arrays.toString( new Object[]{ this.Game_ID  , this.showDebugger , this.isTestServer} ) );
    };
    public static void newInstance(
            String gameId ,
            String CompanySecurityKey,
            boolean showDebugger	,boolean isTestServer)
    {
        // Replaces any earlier instance; realm, character and transaction fields of the new object
        // stay empty strings.
        instance = new Connection();
        instance.Game_ID 	= gameId ;
        instance.CompanySecurityKey = CompanySecurityKey;
        instance.showDebugger		= showDebugger;
        instance.isTestServer    	= isTestServer;
    }

    public void Set_CP_TxID(String tx_id){
        this.CP_TxID=tx_id;
    };

    public void changeCharacter(String newCharacter_ID, String newCharacter_Name) {
        this.Character_ID=newCharacter_ID;
        this.Character_Name=newCharacter_Name;
    }
    public void changeRealm(String newRealm_ID , String newRealm_Name){
        this.Realm_ID=newRealm_ID;
        this.Realm_Name=newRealm_Name;
    }

}
