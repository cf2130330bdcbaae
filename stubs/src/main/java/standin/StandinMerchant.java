// Stand-in for CraftAbstractVillager/CraftMerchant: a merchant entity holding its live recipe objects.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.MerchantRecipe;

public abstract class StandinMerchant extends StandinEntity implements AbstractVillager {
    private final List<MerchantRecipe> recipes = new ArrayList<>();
    HumanEntity trader;

    protected StandinMerchant(StandinServer server, int id, EntityType type, Location location) {
        super(server, id, UUID.randomUUID(), type, location, 1.95, 1.62);
    }

    @Override
    public List<MerchantRecipe> getRecipes() {
        return Collections.unmodifiableList(new ArrayList<>(recipes));
    }

    @Override
    public void setRecipes(List<MerchantRecipe> list) {
        list.forEach(StandinMerchant::check);
        recipes.clear();
        recipes.addAll(list);
    }

    @Override
    public MerchantRecipe getRecipe(int i) {
        return recipes.get(i);
    }

    @Override
    public void setRecipe(int i, MerchantRecipe recipe) {
        recipes.set(i, check(recipe));
    }

    void addRecipe(MerchantRecipe recipe) {
        recipes.add(check(recipe));
    }

    private static MerchantRecipe check(MerchantRecipe recipe) {
        if (recipe.getIngredients().isEmpty()) {
            throw new IllegalStateException("No offered ingredients");
        }
        return recipe;
    }

    @Override
    public int getRecipeCount() {
        return recipes.size();
    }

}
