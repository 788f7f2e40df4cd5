/*
 * Opens a small, always-on-top utility window built from Lista.fxml and titled as a list of
 * unauthorised documents. It keeps its Stage and a PrincipalController in static fields so other
 * classes can reach them. ListaController closes the window through getStage, so start must have
 * run first; main only passes the arguments to the JavaFX launcher.
 */
package App.Lista;

import App.Principal.PrincipalController;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class Lista extends Application {
    private static Stage stage;
    private static PrincipalController pc;
    
    @Override
    public void start(Stage stage) throws Exception {
        
        Parent root = FXMLLoader.load(getClass().getResource("Lista.fxml"));
        Scene scene = new Scene(root);
        
        stage.setScene(scene);
        stage.initStyle(StageStyle.UTILITY);
        stage.setAlwaysOnTop(true);
        stage.setTitle("Documentos não autorizados");
        stage.setResizable(false);
        stage.getIcons().add(new Image("/Img/icone.png"));
        stage.show();

        // The Stage is stored only after show(), so getStage returns null until the window has
        // been displayed once.
        setStage(stage);
    }

    public static Stage getStage() {
        return Lista.stage;
    }

    public static void setStage(Stage stage) {
        Lista.stage = stage;
    }

    public static PrincipalController getPc() {
        return pc;
    }

    public static void setPc(PrincipalController pc) {
        Lista.pc = pc;
    }
    
    /**
     * Fallback entry point that launches the JavaFX application.
     *
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        launch(args);
    }
    
}
