package br.inf.portalfiscal.www.cte.wsdl.CTeDistribuicaoDFe;

/**
 * Abstract although no method is abstract, so callers must subclass it. Both receive methods are
 * empty, so any outcome that is not overridden is silently dropped.
 */
public abstract class CTeDistribuicaoDFeCallbackHandler{

    /**
     * Not final, so subclasses may replace it after construction.
     */
    protected Object clientData;

    /**
     * User can pass in any object that needs to be accessed once the NonBlocking Web service call is finished
     * and appropriate method of this CallBack is called.
     * @param clientData Object mechanism by which the user can pass in user data
     * that will be avilable at the time this callback is called.
     */
    public CTeDistribuicaoDFeCallbackHandler(Object clientData){
        this.clientData = clientData;
    }

    /**
     * Please use this constructor if you don't want to set any clientData
     */
    public CTeDistribuicaoDFeCallbackHandler(){
        this.clientData = null;
    }

    /**
     * Get the client data
     */

    public Object getClientData() {
        // Null when the no-argument constructor was used.
        return clientData;
    }

        /**
        * call back method for cteDistDFeInteresse method
        * override this method for handling normal response from cteDistDFeInteresse operation
        */
       public void receiveResultcteDistDFeInteresse(
                CTeDistribuicaoDFeStub.CteDistDFeInteresseResponse result
                    ) {
       }

       /**
        * Error handler
        * override this method for handling error response from cteDistDFeInteresse operation
        */
        public void receiveErrorcteDistDFeInteresse(java.lang.Exception e) {
        }


}
