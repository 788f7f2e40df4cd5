package br.inf.portalfiscal.www.cte.wsdl.cteRetRecepcao;

/**
 * Must be subclassed to be used. Both methods default to no-ops, so a subclass that overrides only
 * the result method never sees errors.
 */
public abstract class CteRetRecepcaoCallbackHandler{

    protected Object clientData;

    /**
     * User can pass in any object that needs to be accessed once the NonBlocking Web service call is finished
     * and appropriate method of this CallBack is called.
     * @param clientData Object mechanism by which the user can pass in user data
     * that will be avilable at the time this callback is called.
     */
    public CteRetRecepcaoCallbackHandler(Object clientData){
        // Any object, including null, is kept as passed.
        this.clientData = clientData;
    }

    /**
     * Please use this constructor if you don't want to set any clientData
     */
    public CteRetRecepcaoCallbackHandler(){
        // Explicit null matches the field's default, so getClientData then returns null.
        this.clientData = null;
    }

    /**
     * Get the client data
     */

    public Object getClientData() {
        return clientData;
    }

        /**
        * call back method for cteRetRecepcao method
        * override this method for handling normal response from cteRetRecepcao operation
        */
       public void receiveResultcteRetRecepcao(
                CteRetRecepcaoStub.CteRetRecepcaoResult result
                    ) {
       }

       /**
        * Error handler
        * override this method for handling error response from cteRetRecepcao operation
        */
        public void receiveErrorcteRetRecepcao(java.lang.Exception e) {
        }


}
