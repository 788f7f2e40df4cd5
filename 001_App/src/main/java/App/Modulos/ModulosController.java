/*
 * Handles the module-choice buttons by setting the static ConfigModulo.MODULO and printing it.
 * Only the CTe choice does more: it closes the Modulos window and opens Principal in a new Stage.
 * The NFe, NFCe and SAT choices change the setting and leave the window open.
 */
package App.Modulos;

import App.Principal.Principal;
import App.Util.ConfigModulo;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.stage.Stage;

public class ModulosController implements Initializable {

    @FXML
    private void modulo_nfe(){        
        ConfigModulo.MODULO = ConfigModulo.Modulo.NFE;
        System.out.println(ConfigModulo.MODULO);
    }
    
    @FXML
    private void modulo_nfce(){        
        ConfigModulo.MODULO = ConfigModulo.Modulo.NFCE;
        System.out.println(ConfigModulo.MODULO);
    }
    
    @FXML
    private void modulo_cte(){
        try {
            ConfigModulo.MODULO = ConfigModulo.Modulo.CTE;
            System.out.println(ConfigModulo.MODULO);
            
            // The picker is closed before Principal starts. If start throws, the error is only
            // logged and the picker stays closed.
            Modulos.getStage().close();
            
            new Principal().start(new Stage());
        } catch (Exception ex) {
            Logger.getLogger(ModulosController.class.getName()).log(Level.SEVERE, null, ex);
        }     
    }
    
    @FXML
    private void modulo_sat(){        
        ConfigModulo.MODULO = ConfigModulo.Modulo.SAT;
        System.out.println(ConfigModulo.MODULO);
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {       
        
    }   
}
