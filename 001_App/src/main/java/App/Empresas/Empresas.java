/*
 * Opens the company registration window as a JavaFX application. start loads Empresas.fxml and
 * sets up a fixed-size utility window that stays on top, shows it, and then stores it in a static
 * field. Static fields hold that window and a PrincipalController, so EmpresasController can close
 * the window and make the main window reload its company list. main launches it on its own.
 */
package App.Empresas;

import App.Principal.PrincipalController;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class Empresas extends Application
{

    private static Stage stage;
    /**
     * EmpresasController.sair reads this to rebuild the main window's company combo box, so it
     * must be set before that window is closed.
     */
    private static PrincipalController pc;

    @Override
    public void start(Stage stage) throws Exception
    {
        Parent root = FXMLLoader.load(getClass().getResource("Empresas.fxml"));
        Scene scene = new Scene(root);
        stage.setScene(scene);
        stage.initStyle(StageStyle.UTILITY);
        stage.setAlwaysOnTop(true);
        stage.setTitle("Cadastro de empresas");
        stage.setResizable(false);
        stage.getIcons().add(new Image("/Img/icone.png"));
        stage.show();
        setStage(stage);
    }

    /**
     * @return the stage
     */
    public static Stage getStage()
    {
        return stage;
    }

    /**
     * @param aStage the stage to set
     */
    public static void setStage(Stage aStage)
    {
        stage = aStage;
    }

    /**
     * @return the pc
     */
    public static PrincipalController getPc()
    {
        return pc;
    }

    /**
     * @param aPc the pc to set
     */
    public static void setPc(PrincipalController aPc)
    {
        pc = aPc;
    }

    public static void main(String[] args)
    {
        launch(args);
    }

}
