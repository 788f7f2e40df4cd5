package br.inf.portalfiscal.www.cte.wsdl.CteConsulta;

/**
 * Can only be created through a subclass. The result and error methods do nothing by default, so
 * override both or the unhandled outcome is lost without notice.
 */
public abstract class CteConsultaCallbackHandler{

    protected Object clientData;

    /**
     * User can pass in any object that needs to be accessed once the NonBlocking Web service call is finished
     * and appropriate method of this CallBack is called.
     * @param clientData Object mechanism by which the user can pass in user data
     * that will be avilable at the time this callback is called.
     */
    public CteConsultaCallbackHandler(Object clientData){
        // Stores the reference as given; null is accepted.
        this.clientData = clientData;
    }

    /**
     * Please use this constructor if you don't want to set any clientData
     */
    public CteConsultaCallbackHandler(){
        this.clientData = null;
    }

    /**
     * Get the client data
     */

    public Object getClientData() {
        // Returns null for handlers built without clientData.
        return clientData;
    }

        /**
        * call back method for cteConsultaCT method
        * override this method for handling normal response from cteConsultaCT operation
        */
       public void receiveResultcteConsultaCT(
                CteConsultaStub.CteConsultaCTResult result
                    ) {
       }

       /**
        * Error handler
        * override this method for handling error response from cteConsultaCT operation
        */
        public void receiveErrorcteConsultaCT(java.lang.Exception e) {
        }


}
