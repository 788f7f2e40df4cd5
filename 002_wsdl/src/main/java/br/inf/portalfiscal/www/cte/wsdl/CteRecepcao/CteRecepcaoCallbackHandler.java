package br.inf.portalfiscal.www.cte.wsdl.CteRecepcao;

/**
 * Instances come only from subclasses. Override both receive methods, since each default body
 * ignores its argument and an unhandled result or error disappears.
 */
public abstract class CteRecepcaoCallbackHandler{

    /**
     * Protected and mutable, so subclasses can read or reassign it directly.
     */
    protected Object clientData;

    /**
     * User can pass in any object that needs to be accessed once the NonBlocking Web service call is finished
     * and appropriate method of this CallBack is called.
     * @param clientData Object mechanism by which the user can pass in user data
     * that will be avilable at the time this callback is called.
     */
    public CteRecepcaoCallbackHandler(Object clientData){
        this.clientData = clientData;
    }

    /**
     * Please use this constructor if you don't want to set any clientData
     */
    public CteRecepcaoCallbackHandler(){
        this.clientData = null;
    }

    /**
     * Get the client data
     */

    public Object getClientData() {
        // Null when constructed without clientData.
        return clientData;
    }

        /**
        * call back method for cteRecepcaoLote method
        * override this method for handling normal response from cteRecepcaoLote operation
        */
       public void receiveResultcteRecepcaoLote(
                CteRecepcaoStub.CteRecepcaoLoteResult result
                    ) {
       }

       /**
        * Error handler
        * override this method for handling error response from cteRecepcaoLote operation
        */
        public void receiveErrorcteRecepcaoLote(java.lang.Exception e) {
        }


}
