/*
 * Opens the module chooser window. start loads Modulos.fxml, found next to this class, into a
 * fixed-size window titled Módulos with the app icon and shows it. It then keeps the stage in a
 * static field so that other code can reach it through getStage without holding this Application
 * instance.
 */
package App.Modulos;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

/**
 * Module chooser window. The stage is static so ModulosController can close it.
 */
public class Modulos extends Application {

    private static Stage stage;

    @Override
    public void start(Stage stage) throws Exception {
        Parent root = FXMLLoader.load(getClass().getResource("Modulos.fxml"));
        Scene scene = new Scene(root);
        stage.setScene(scene);
        stage.setTitle("Módulos");
        stage.setResizable(false);
        stage.getIcons().add(new Image("/Img/icone.png"));
        stage.show();
        // The stage is stored only after show, so getStage returns null until start has run. A
        // later call to start or setStage replaces the stored stage.
        setStage(stage);
    }

    public static Stage getStage() {
        return stage;
    }

    public static void setStage(Stage stage) {
        Modulos.stage = stage;
    }

    public static void main(String[] args) {
        launch(args);
    }

}
