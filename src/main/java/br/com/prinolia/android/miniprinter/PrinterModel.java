/*
 * Lists the supported printer models, each carrying a numeric code, a display name and the request
 * and reply strings used for network discovery. SearchPrinter.discover broadcasts getFindRequest
 * as the UDP payload, and getModelFromFoundResponse maps a reply tag back to its model. Lookups
 * scan values() in declaration order.
 */
package br.com.prinolia.android.miniprinter;

public enum PrinterModel
{
    MP100STH(100, "MP100STH", "MP100SFIND", "MP100SFOUND"),
    MP4200TH(4200, "MP4200TH", "MP4200FIND", "MP4200FOUND"),
    MP4200THHUB(4201, "MP4200THHUB", "HUBPRTFIND", "HUBPRTFOUND"),
    MP5100TH(5100, "MP5100TH", "MP5100FIND", "MP5100FOUND");
    
    public boolean equalsName(String otherName)
    {
        return (otherName == null) ? false : name.equals(otherName);
    }
    
    /**
     * Every constant's name string equals its constant name, so this matches name().
     */
    @Override
    public String toString()
    {
        return getName();
    }
    
    String getFindRequest()
    {
        return findRequest;
    }
    
    public String getName()
    {
        return name;
    }
    
    public Integer getCode()
    {
        return code;
    }
    
    PrinterModel(Integer code, String name, String findRequest, String foundResponse)
    {
        this.code = code;
        this.name = name;
        this.findRequest = findRequest;
        this.foundResponse = foundResponse;
    }
    
    /**
     * Unknown or null codes throw UnsupportedOperationException; Integer.equals compares values,
     * so any boxed 4200 matches.
     */
    public static PrinterModel getModelFromCode(Integer code)
    {
        for(PrinterModel type : PrinterModel.values())
        {
            if (type.code.equals(code))
            {
                return type;
            }
        }
        
        throw new UnsupportedOperationException("Invalid model type");
    }
    
    public static PrinterModel getModelFromName(String name)
    {
        for(PrinterModel type : PrinterModel.values())
        {
            if (type.name.equals(name))
            {
                return type;
            }
        }
        
        // Unlike the other lookups, an unknown or null name falls back to MP4200TH instead of
        // throwing.
        return MP4200TH;
    }
    
    static PrinterModel getModelFromFoundResponse(String foundResponseName) throws UnsupportedOperationException
    {
        for(PrinterModel type : PrinterModel.values())
        {
            if (type.foundResponse.equals(foundResponseName))
            {
                return type;
            }
        }
        
        throw new UnsupportedOperationException("Invalid model type");
    }
    
    private final Integer code;
    private final String name;
    private final String findRequest;
    private final String foundResponse;
}
