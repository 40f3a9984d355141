/*
 * Builds one item record for a given id by reading a packed table resource and copying its decoded
 * values into named fields. The constructor picks the row: ids 0 to 49 read their own row with a
 * name from the text lookup, id 50 reads row 13 under a fixed name, and any other id keeps an
 * empty name and zero values. Both loaders fill the shared values array, which the constructor
 * then maps in slot order onto type, scope, defense, the hp and mp pairs and price.
 */
import java.io.DataInputStream;

public final class DrugData {
	
	private String name = "";
	
	/**
	 * Eight decoded values, filled by a loader and read by the constructor in slot order 0 to 7.
	 */
	private int[] values = new int[8];
	
	String displayName = "";
	int type = 0;
	int defense = 0;
	int hpPercent = 0;
	int hpAmount = 0;
	int mpPercent = 0;
	int mpAmount = 0;
	int price = 0;
	int level = 0; 
	int drugId = 0;
	/**
	 * How many the bag holds, and 0 for one hero or else the whole party (record value 1).
	 */
	int count = 0;
	int scope = 0;
	/**
	 * Recipes only: the two material ids and the product's id.
	 */
	int materialA = 0;
	int materialB = 0;
	int productId = 0;
	
	DrugData(int drugId, int level) {
		 
		this.drugId = drugId;
		this.level = level;
		
		if (drugId >= 0 && drugId < 50) {
			loadData("/drug_data", drugId);
			
		}
		if (drugId==50) {
			loadSpecialData("/drug_data", 13);
		}
		
		// Runs after loading, so a skipped or failed load leaves these fields at the defaults of
		// name and values.
		displayName = name;
		type = values[0];
		scope = values[1];
		defense = values[2];
		hpPercent = values[3];
		hpAmount = values[4];
		mpPercent = values[5];
		mpAmount = values[6];
		price = values[7];
		
	}
	
	private void loadData(String str, int id){
		DataInputStream inputstream = null;
    	try{
    	    byte[] header = new byte[2];
    	    inputstream = new DataInputStream(getClass().getResourceAsStream(str));
    	    int i = 0;
    	    
    	    name = GraphicsUtil.getText("drug_name", id);
    	           	    
    	    inputstream.readFully(header);
    	    
    	    // The header gives the row count and the values per row, and each value takes two
    	    // bytes, hence the doubled width; header bytes 50 and 8 give 50 rows of 16 bytes.
    	    byte table[][] = new byte[header[0]][header[1] << 1];
    	    
    	    // Every row is read, not just the wanted one, because the stream only moves forward
    	    // and the rows come one after another.
    	    for(int j = 0; j < table.length; j++)
    	       inputstream.readFully(table[j]);
    	    int row[] = new int[table[id].length];
    	   
    	    for(int j = 0; j < row.length; j++)
    	       row[j] = table[id][j];
    	    
    	    // An even byte becomes the high part shifted left by 7, the following odd byte is
    	    // added, and then the slot advances; bytes 2 and 5 give 2*128+5 = 261.
    	    for(int j = 0; j < row.length; j++)
    	    {
    	        
    	        if(j%2==0)
    	        	values[i] = row[j] << 7;
    	        if(j%2==1)
    	        {
    	        	values[i] += row[j];
    	        	i++;
    	        }

    	    }

    	    inputstream.close();
    	    inputstream = null;
    	}catch(Exception e)
    	{
    	   e.printStackTrace();
    	}finally
    	{
    	   // a load that stopped in the catch still closes its stream
    	   try{
    	      if(inputstream != null)
    	         inputstream.close();
    	   }catch(Exception e){}
    	}
	}
	
	
	// always reads record 13; the id argument is not used
	private void loadSpecialData(String str, int id){
		DataInputStream inputstream = null;
    	try{
    	    byte[] header = new byte[2];
    	    inputstream = new DataInputStream(getClass().getResourceAsStream(str));
    	    int i = 0;

    	    // Always true here, since the constructor calls this loader only for id 50.
    	    if (drugId==50) {
    	    	name = "\u7389\u956f";
	    	    }
    	    
    	    inputstream.readFully(header);
    	    
    	    byte table[][] = new byte[header[0]][header[1] << 1];
    	    
    	    for(int j = 0; j < table.length; j++)
    	       inputstream.readFully(table[j]);
    	    int row[] = new int[table[13].length];
    	   
    	    for(int j = 0; j < row.length; j++)
    	       row[j] = table[13][j];
    	    
    	    for(int j = 0; j < row.length; j++)
    	    {
    	        
    	        if(j%2==0)
    	        	values[i] = row[j] << 7;
    	        if(j%2==1)
    	        {
    	        	values[i] += row[j];
    	        	i++;
    	        }

    	    }

    	    inputstream.close();
    	    inputstream = null;
    	}catch(Exception e)
    	{
    	   e.printStackTrace();
    	}finally
    	{
    	   // a load that stopped in the catch still closes its stream
    	   try{
    	      if(inputstream != null)
    	         inputstream.close();
    	   }catch(Exception e){}
    	}
		
	}
}
