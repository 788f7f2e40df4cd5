package br.inf.portalfiscal.www.cte.wsdl.CteStatusServico;

/**
 * Cannot be created directly even though no method is abstract. The empty result and error methods
 * mean anything not overridden is ignored without a trace.
 */
public abstract class CteStatusServicoCallbackHandler{

    protected Object clientData;

    /**
     * User can pass in any object that needs to be accessed once the NonBlocking Web service call is finished
     * and appropriate method of this CallBack is called.
     * @param clientData Object mechanism by which the user can pass in user data
     * that will be avilable at the time this callback is called.
     */
    public CteStatusServicoCallbackHandler(Object clientData){
        // Keeps the same object rather than a copy, so later changes to it are visible here.
        this.clientData = clientData;
    }

    /**
     * Please use this constructor if you don't want to set any clientData
     */
    public CteStatusServicoCallbackHandler(){
        this.clientData = null;
    }

    /**
     * Get the client data
     */

    public Object getClientData() {
        // Null if the no-argument constructor was used.
        return clientData;
    }

        /**
        * call back method for cteStatusServicoCT method
        * override this method for handling normal response from cteStatusServicoCT operation
        */
       public void receiveResultcteStatusServicoCT(
                CteStatusServicoStub.CteStatusServicoCTResult result
                    ) {
       }

       /**
        * Error handler
        * override this method for handling error response from cteStatusServicoCT operation
        */
        public void receiveErrorcteStatusServicoCT(java.lang.Exception e) {
        }


}
