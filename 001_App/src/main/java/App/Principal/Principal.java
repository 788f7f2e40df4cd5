/*
 * Runs the JavaFX entry point: main launches the application, and start loads Principal.fxml into
 * a fixed-size window with a title and icon, shows it, and then keeps the stage in a static field.
 * Other classes use getStage to hide this window when services run in the tray.
 */
package App.Principal;

import App.Tray.Tray;

import java.awt.TrayIcon;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class Principal extends Application {
    
    private static Stage stage;
    
    @Override
    public void start(Stage stage) throws Exception {
        Parent root = FXMLLoader.load(getClass().getResource("Principal.fxml"));
        Scene scene = new Scene(root);

        // On hide, a balloon is shown from the tray icon only when a tray stage exists; any
        // exception from Tray.getStage or displayMessage is caught, so the hide itself is never
        // interrupted.
        stage.setOnHidden((WindowEvent event) -> {
            try {
                Stage s = null;
                try {
                    s = Tray.getStage();
                } catch(Exception e) {
                }               
                if (s != null) {
                    Tray.getTrayIcon().displayMessage("Aplicação minimizada", "Clique com o botão direito no icone da bandeja para finaliza-la", TrayIcon.MessageType.NONE);
                }
            } catch (Exception e) {
            }
        });
                
        stage.setScene(scene);
        stage.setTitle("Gerenciador de certificados A3");
        stage.setResizable(false);
        stage.getIcons().add( new Image("/Img/icone.png"));   
        stage.show();
        // The stage is published only after it is shown, so getStage returns null before start has
        // finished.
        setStage(stage);
    }

    public static Stage getStage() {
        return stage;
    }

    public static void setStage(Stage stage) {
        Principal.stage = stage;
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        launch(args);
    }
    
}
